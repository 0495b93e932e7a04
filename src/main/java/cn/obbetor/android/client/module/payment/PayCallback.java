package cn.obbetor.android.client.module.payment;

import cn.obbetor.android.client.api.request.ApiError;

import org.json.JSONObject;

/** What became of a payment started with EDJPaymentActivity; override the outcomes of interest. */
public abstract class PayCallback {
    public void onPaySuccess(String orderId) {
    }

    public void onPayError(String orderId, ApiError error) {
    }

    /** A pre-payment was created for the order. */
    public void onPrePay(String orderId) {
    }

    /** Paid (partly) from the balance; sdk and invoke say what the pay SDK still has to do. */
    public void onBalancePay(String orderId, String sdk, JSONObject invoke) {
    }

    public void onPayCancel(String orderId) {
    }

    public void onFailure(String orderId, String tip, JSONObject message) {
    }
}
