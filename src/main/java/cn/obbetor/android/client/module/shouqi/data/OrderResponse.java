/*
 * Maps a response whose "data" object holds an order number, a partner order number and a reason
 * string.
 */
package cn.obbetor.android.client.module.shouqi.data;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {

    @SerializedName("data")
    public OrderNumbers order;

    public OrderNumbers getOrder() {
        return order;
    }

    public void setOrder(OrderNumbers order) {
        this.order = order;
    }

    /**
     * Static, so Gson and callers can create it without an OrderResponse instance.
     */
    public static class OrderNumbers {

        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("partnerOrderNo")
        public String partnerOrderNo;
        @SerializedName("reason")
        public String reason;
    }

}
