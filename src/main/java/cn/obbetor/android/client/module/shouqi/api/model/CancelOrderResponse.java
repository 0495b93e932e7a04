/*
 * Gson model of the answer to cancelling an order. Its "data" object carries the cancelled order's
 * id and cancel type.
 */
package cn.obbetor.android.client.module.shouqi.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelOrderResponse implements Serializable {
    @SerializedName("data")
    public CancelData data;

    public CancelData getData() {
        return data;
    }

    /** Which order was cancelled and how. */
    public static class CancelData implements Serializable {
        @SerializedName("order_id")
        public String orderId;
        /**
         * Kept as the server's string; this class gives the cancel type codes no meaning.
         */
        @SerializedName("cancel_type")
        public String cancelType;

        public String getOrderId() {
            return orderId;
        }

        public String getCancelType() {
            return cancelType;
        }
    }
}
