/*
 * Owns a main-looper Handler whose messages go to the object from callback(), which a subclass can
 * replace. start schedules message 4, carrying the request code as arg1, after the timeout. The
 * static helpers let callback classes in this package end a payment, report an error or hand over
 * a result through the private methods.
 */
package com.unionpay.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

// One UnionPay payment exchange: the handler's messages (1 error, 4 timeout, 4000 result) reach the listener.
public class PayProcessor {
    public interface Listener {
        void onResult(Bundle result);

        void onError(int code, String error);
    }

    final Handler handler;
    private final Listener listener;
    private boolean finished;

    public PayProcessor(Listener listener) {
        this.listener = listener;
        // callback() runs inside this constructor, before any subclass field initializers, so an
        // override sees its own fields still unset.
        this.handler = new Handler(Looper.getMainLooper(), callback());
    }

    Handler.Callback callback() {
        return new PaymentMessageCallback(this);
    }

    public void start(int requestCode, long timeoutMillis) {
        // Clearing the flag lets the processor start again. With timeoutMillis 30000, message 4
        // arrives after 30 s unless finish removes it first.
        finished = false;
        handler.sendMessageDelayed(handler.obtainMessage(4, requestCode, 0), timeoutMillis);
    }

    public boolean isFinished() {
        return finished;
    }

    private void reportError(int code, String error) {
        if (listener != null) listener.onError(code, error);
    }

    private void finish() {
        // Removing every pending message also cancels the scheduled timeout message.
        finished = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(Bundle result) {
        // The flag is set before the listener runs, so isFinished is already true inside onResult.
        finished = true;
        if (listener != null) listener.onResult(result);
    }

    static void notifyError(PayProcessor p, int code, String error) {
        p.reportError(code, error);
    }

    static void endPayment(PayProcessor p) {
        p.finish();
    }

    static void deliverResult(PayProcessor p, Bundle result) {
        p.deliver(result);
    }
}
