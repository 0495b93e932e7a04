package cn.obbetor.android.client.module.payment;

import org.json.JSONObject;

import java.io.Serializable;

/** The cashier's answer to a pay order: "sdk" names the channel, "invoke" what it has to do. */
public class PayOrderResult implements Serializable {
    private final transient JSONObject payData;

    public PayOrderResult(JSONObject payData) {
        this.payData = payData;
    }

    public JSONObject getPayData() {
        return payData;
    }

    public boolean isSuccess() {
        return payData != null && payData.length() > 0;
    }
}
