/*
 * Gson fills code, message and data from the response. code starts at -1 so that a body without
 * "code" does not read as 0, and getData() is null when the body has no "data".
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The fee for cancelling a female-driver order (booking/customer/getDeduct). */
public class EDJFemaleCancelFeeResponse implements Serializable {
    @SerializedName("code")
    public int code = -1;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        /** Fen. */
        @SerializedName("needPayMoney")
        private long needPayMoney;

        /**
         * Amount in fen, a hundredth of a yuan, so 350 means 3.50 yuan.
         */
        public long getNeedPayMoney() { return needPayMoney; }
    }
}
