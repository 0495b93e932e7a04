/*
 * Filled in one of two ways: Gson through the @SerializedName keys, or the JSONObject constructor
 * reading the same keys. They differ on missing keys: Gson leaves the strings null, while
 * optString gives an empty string; both leave code at 0.
 */
package cn.obbetor.android.client.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/** The parameters of a PP wallet payment, as the server prepares them. */
public class PPWalletInfo implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("phone")
    private String phone;
    @SerializedName("merchant_id")
    private String merchantId;
    @SerializedName("merchant_user_id")
    private String merchantUserId;
    @SerializedName("pay_amt")
    private String payAmt;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("pay_method")
    private String payMethod;
    @SerializedName("notify_url")
    private String notifyUrl;
    @SerializedName("order_desc")
    private String orderDesc;
    @SerializedName("reserve")
    private String reserve;

    /**
     * Gson uses this empty constructor.
     */
    public PPWalletInfo() {
    }

    /**
     * obj must not be null; each field reads its key with an opt getter, so a missing key never
     * throws.
     */
    public PPWalletInfo(JSONObject obj) {
        // code and message are the server's status next to the payment values, and only these two
        // have setters.
        code = obj.optInt("code");
        message = obj.optString("message");
        orderId = obj.optString("order_id");
        phone = obj.optString("phone");
        merchantId = obj.optString("merchant_id");
        merchantUserId = obj.optString("merchant_user_id");
        // The amount stays the server's string; nothing here parses it.
        payAmt = obj.optString("pay_amt");
        productId = obj.optString("product_id");
        payMethod = obj.optString("pay_method");
        notifyUrl = obj.optString("notify_url");
        orderDesc = obj.optString("order_desc");
        reserve = obj.optString("reserve");
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    /**
     * The payment fields have no setters, so they stay fixed once read.
     */
    public String getOrderId() { return orderId; }
    public String getPhone() { return phone; }
    public String getMerchantId() { return merchantId; }
    public String getMerchantUserId() { return merchantUserId; }
    public String getPayAmt() { return payAmt; }
    public String getProductId() { return productId; }
    public String getPayMethod() { return payMethod; }
    public String getNotifyUrl() { return notifyUrl; }
    public String getOrderDesc() { return orderDesc; }
    public String getReserve() { return reserve; }
}
