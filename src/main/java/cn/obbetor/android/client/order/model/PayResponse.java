/*
 * Returns payment launch data on top of the BaseActivityInfo fields. sdk is a plain string, and
 * invoke holds the parameter set parsed from the invoke object, including its sign.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

public class PayResponse extends BaseActivityInfo {
    @SerializedName("invoke")
    public WechatPayParams invoke;

    @SerializedName("sdk")
    public String sdk;

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getSdk() {
        return sdk;
    }

    public WechatPayParams getInvoke() {
        return invoke;
    }

    public void setInvoke(WechatPayParams invoke) {
        this.invoke = invoke;
    }

    public static class WechatPayParams{
        @SerializedName("appid")
        public String appid;

        @SerializedName("partnerid")
        public String partnerId;

        @SerializedName("prepayid")
        public String prepayId;

        @SerializedName("package")
        public String packageName;

        @SerializedName("noncestr")
        public String nonceStr;

        /**
         * timestamp is an int, so a JSON value above 2147483647 fails to parse instead of being
         * read.
         */
        @SerializedName("timestamp")
        public int timestamp;

        @SerializedName("sign")
        public String sign;

        /**
         * Starts at -1, so a response without pay_status can be told apart from one that sent 0.
         * Gson keeps this initializer when it builds the object through the implicit no-argument
         * constructor this static class has.
         */
        @SerializedName("pay_status")
        public int payStatus = -1;

        public String getAppid() {
            return appid;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getSign() {
            return sign;
        }

        public int getTimestamp() {
            return timestamp;
        }
    }
}
