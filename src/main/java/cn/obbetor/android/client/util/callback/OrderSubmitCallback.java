package cn.obbetor.android.client.util.callback;

/** The outcome of an order submit in five parts, e.g. (code, order number, recommendations, order, message). */
public interface OrderSubmitCallback<A, B, C, D, E> {
    void onResult(A first, B second, C third, D fourth, E fifth);
}
