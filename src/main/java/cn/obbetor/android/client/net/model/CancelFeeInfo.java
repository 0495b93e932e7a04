/*
 * Gson model of what a cancellation costs. It maps the snake_case JSON keys onto public fields and
 * onto nested Serializable groups for the fees, the wait and the service details.
 */
package cn.obbetor.android.client.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** What cancelling an order costs: the fee and its parts, what to pay, and the order it concerns. */
public class CancelFeeInfo implements Serializable {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("order_time")
    public String orderTime;
    @SerializedName("driver_name")
    public String driverName;
    @SerializedName("driver_phone")
    public String driverPhone;
    @SerializedName("start_address")
    public String startAddress;
    @SerializedName("cancel_reason")
    public String cancelReason;
    /**
     * An integer status code; this class gives its values no meaning.
     */
    @SerializedName("pay_status")
    public int payStatus;
    @SerializedName("cancel_fee")
    public CancelFee cancelFee;
    @SerializedName("order_fee")
    public OrderFee orderFee;
    @SerializedName("wait_fee")
    public WaitFee waitFee;
    @SerializedName("fee_detail")
    public FeeDetail feeDetail;
    @SerializedName("service_detail")
    public ServiceDetail serviceDetail;

    /** Yuan. */
    public static class CancelFee implements Serializable {
        /**
         * These amounts are strings, while OrderFee's amounts are doubles, so parsing is left to
         * whoever reads them.
         */
        @SerializedName("cancel_fee")
        public String cancelFee;
        @SerializedName("wait_fee")
        public String waitFee;
    }

    /** Yuan. */
    public static class OrderFee implements Serializable {
        @SerializedName("need_pay")
        public double needPay;
        @SerializedName("discount")
        public double discount;
    }

    public static class WaitFee implements Serializable {
        /**
         * Waiting time in whole seconds, as an int.
         */
        @SerializedName("wait_seconds")
        public int waitSeconds;
    }

    public static class FeeDetail implements Serializable {
        @SerializedName("cancel_fee")
        public String cancelFee;
        @SerializedName("wait_fee")
        public String waitFee;
        @SerializedName("total_cost")
        public String totalCost;
    }

    public static class ServiceDetail implements Serializable {
        /**
         * A long, unlike WaitFee's int seconds; no unit is stated here.
         */
        @SerializedName("wait_time")
        public long waitTime;
        @SerializedName("order_state")
        public int orderState;
        /**
         * driver_late and arrive_early arrive as strings, not booleans, so callers compare text.
         */
        @SerializedName("driver_late")
        public String driverLate;
        @SerializedName("arrive_early")
        public String arriveEarly;
    }
}
