package cn.obbetor.android.client.module.payment;

import org.json.JSONObject;

import java.io.Serializable;

/** The cashier's answer to a pay order: "sdk" names the channel, "invoke" what it has to do. */
public class PayOrderResult implements Serializable {
    private final String orderId;
    private final transient JSONObject payData;

    public PayOrderResult(String orderId, JSONObject payData) {
        this.orderId = orderId;
        this.payData = payData;
    }

    public String getOrderId() {
        return orderId;
    }

    /** What the channel has to do ("invoke"), or null when the cashier gave none. */
    public JSONObject getPayInfo() {
        return payData != null ? payData.optJSONObject("invoke") : null;
    }

    public JSONObject getPayData() {
        return payData;
    }

    public boolean isSuccess() {
        return payData != null && payData.length() > 0;
    }
}
