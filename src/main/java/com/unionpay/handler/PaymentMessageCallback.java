/*
 * Handles the payment processor's handler messages: code 1 reports an error, code 4 a timeout, and
 * code 4000 delivers a result Bundle. Each case is passed on to static PayProcessor methods
 * together with the owner.
 */
package com.unionpay.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPSEInfoResp;
import com.unionpay.utils.LogUtil;

final class PaymentMessageCallback implements Handler.Callback {
    final PayProcessor owner;

    PaymentMessageCallback(PayProcessor p) {
        owner = p;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        boolean ret = false;

        switch (msg.what) {
            case 1:
                // Drops any pending timeout message so that a timeout is not reported after this
                // error.
                owner.handler.removeMessages(4);
                LogUtil.log("uppay", "msg error");
                PayProcessor.notifyError(owner, msg.arg1, (String) msg.obj);
                break;

            // Reports ERROR_TIMEOUT with msg.arg1, then calls endPayment.
            case 4:
                LogUtil.log("uppay", "timeout");
                PayProcessor.notifyError(owner, msg.arg1, UPSEInfoResp.ERROR_TIMEOUT);
                PayProcessor.endPayment(owner);
                break;

            case 4000:
                owner.handler.removeMessages(4);

                Bundle bundle = (Bundle) msg.obj;
                PayProcessor.deliverResult(owner, bundle);
                break;

            default:
                break;
        }

        // Always false, so Android's Handler still calls its own handleMessage after this
        // callback.
        return ret;
    }
}
