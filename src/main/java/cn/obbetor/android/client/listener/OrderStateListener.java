package cn.obbetor.android.client.listener;

/** Told when the state of the order being placed changes, or when the call fails. */
public interface OrderStateListener {
    void onStatusChanged(int status);

    void onFailed(Integer code, String message);
}
