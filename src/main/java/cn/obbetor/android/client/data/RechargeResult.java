package cn.obbetor.android.client.data;

import android.text.TextUtils;

/** The answer of a coupon recharge: code, server message and the amount recharged. */
public class RechargeResult {
    private String code;
    private String message;
    private String recharge;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getRecharge() { return recharge; }
    public void setRecharge(String recharge) { this.recharge = recharge; }

    /** The text of the result dialog: the server's message, or the amount when there is none. */
    public String getDialogMessage() {
        return TextUtils.isEmpty(message) && !TextUtils.isEmpty(recharge) ? recharge : message;
    }
}
