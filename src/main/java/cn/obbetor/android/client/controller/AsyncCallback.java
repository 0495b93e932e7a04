package cn.obbetor.android.client.controller;

import android.util.Log;

/** Receives a controller call's result (Return.asyncUI) on the main thread, or the exception that it threw. */
public abstract class AsyncCallback<T> {
    public abstract void onResult(T result);

    public void onException(Throwable ex) {
        Log.w("AsyncCallback", "call failed", ex);
    }
}
