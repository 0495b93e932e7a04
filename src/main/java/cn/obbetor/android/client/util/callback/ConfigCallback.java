package cn.obbetor.android.client.util.callback;

/** A result in three parts, e.g. (code, data, message). */
public interface ConfigCallback<A, B, C> {
    void onResult(A first, B second, C third);
}
