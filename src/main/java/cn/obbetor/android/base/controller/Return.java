package cn.obbetor.android.base.controller;

import android.os.Handler;
import android.os.Looper;

import cn.obbetor.android.base.util.ThreadPoolManager;
import cn.obbetor.android.client.controller.AsyncCallback;

import java.util.concurrent.Callable;

/**
 * The result of a controller call. Built from a value it is ready at once; built by
 * ProxyInvokeHandler it runs the call only when asked, synchronously by get() or in the
 * background by asyncUI.
 */
public class Return<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callable<T> call;

    public Return(final T value) {
        this.call = new Callable<T>() {
            @Override
            public T call() {
                return value;
            }
        };
    }

    Return(Callable<T> call) {
        this.call = call;
    }

    public T get() {
        try {
            return call.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Computes the result on the thread pool and hands it to the callback on the main thread. */
    public void asyncUI(final AsyncCallback<T> callback) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                T value = null;
                Throwable failure = null;
                try {
                    value = call.call();
                } catch (Exception e) {
                    failure = e;
                }
                final T result = value;
                final Throwable error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (error != null) callback.onException(error);
                        else callback.onResult(result);
                    }
                });
            }
        });
    }
}
