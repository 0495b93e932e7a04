/*
 * Describes one order as parsed by Gson, with route, driver, payment and status fields plus three
 * nested types for fees, service timing and payment detail. CancelFeeDetail and OrderServiceDetail
 * are static nested classes, but PayDetail is an inner class, so each PayDetail belongs to an
 * enclosing OrderInfo2. Java serialization of a PayDetail therefore also writes that enclosing
 * order.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderInfo2 implements Serializable {

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("status")
    public String status;

    @SerializedName("location_start")
    public String locationStart;

    @SerializedName("location_end")
    public String locationEnd;

    @SerializedName("source")
    public String source;

    @SerializedName("channel")
    public String channel;

    /**
     * 计费详情
     */
    @SerializedName("fee_detail")
    public CancelFeeDetail feeDetail;

    @SerializedName("service_detail")
    public OrderServiceDetail serviceDetail;

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("driver_name")
    public String driverName;

    @SerializedName("driver_phone")
    public String driverPhone;

    /**
     * 支付状态
     */
    @SerializedName("pay_status")
    public int payStatus;

    /**
     *  订单创建时间
     */
    @SerializedName("create_time")
    public String createTime;

    @SerializedName("pay_detail")
    public PayDetail payDetail;

    /**
     * 取消文案描述
     */
    @SerializedName("cancel_desc")
    public String cancelDesc;

    /**
     * Fee amounts stay as the strings sent. totalCost is read from the JSON, not summed here from
     * cancelFee and waitFee.
     */
    public static class CancelFeeDetail implements Serializable {
        /**
         * 取消费
         */
        @SerializedName("cancel_fee")
        public String cancelFee;
        /**
         * 等待费
         */
        @SerializedName("wait_fee")
        public String waitFee;
        /**
         * 费用合计
         */
        @SerializedName("total_cost")
        public String totalCost;
    }

    public static class OrderServiceDetail implements Serializable {
        /**
         * 提前到达
         */
        @SerializedName("arrive_early")
        public String arriveEarly;
        /**
         * 司机迟到
         */
        @SerializedName("driver_late")
        public String driverLate;

        /**
         * 等待时间
         */
        @SerializedName("wait_time")
        public long waitTime;

        @SerializedName("booking_time")
        public long bookingTime;

        /**
         * Defaults to 0 when order_state is missing from the JSON.
         */
        @SerializedName("order_state")
        public int orderState;

        /**
         * Boolean.parseBoolean yields true only for the text true in any letter case. Null, an
         * empty string, or other text such as 1 or yes all give false, as in getDriverLate below.
         */
        public boolean getArriveEarly() {
            return Boolean.parseBoolean(arriveEarly);
        }

        public boolean getDriverLate() {
            return Boolean.parseBoolean(driverLate);
        }
    }

    /**
     * cash and account are doubles and payChannel is an int, so each is 0 when its key is missing.
     */
    public class PayDetail implements Serializable {
        @SerializedName("cash")
        public double cash;

        @SerializedName("account")
        public double account;

        @SerializedName("pay_channel")
        public int payChannel;
    }
}
