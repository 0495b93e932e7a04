/*
 * Holds an order's live status as parsed by Gson: the free waiting minutes, the has_driven flag,
 * service timing, and a fee summary. The nested types are inner classes, not static ones, so each
 * instance belongs to an enclosing OrderStatusInfo.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

public class OrderStatusInfo {

    @SerializedName("calculator")
    public CalculatorInfo calculator;

    @SerializedName("has_driven")
    public String hasDriven;

    @SerializedName("service_detail")
    public OrderStateDetail serviceDetail;

    /**
     * 计费详情
     */
    @SerializedName("fee_detail")
    public FeeSummary feeDetail;

    /**
     * Boolean.valueOf returns true only for the text true, ignoring case, and the result is then
     * unboxed. Null or any other value, such as 1, reads as false.
     */
    public boolean getHasDriven() {
        return Boolean.valueOf(hasDriven);
    }

    public class CalculatorInfo {
        /**
         * 免费等待的时间
         */
        @SerializedName("free_minute")
        public int freeMinute;
    }
    public class OrderStateDetail{

        @SerializedName("arrive_early")
        public String arriveEarly;

        @SerializedName("driver_late")
        public String driverLate;

        /**
         * 等待时间
         */
        @SerializedName("wait_time")
        public long waitTime;

        @SerializedName("accept_time")
        public long acceptTime;

        @SerializedName("over_accept_time")
        public long overAcceptTime;

        @SerializedName("order_state")
        public int orderState;

        /**
         * Uses parseBoolean the same way as getHasDriven, so only the text true in any case gives
         * true.
         */
        public boolean getArriveEarly() {
            return Boolean.parseBoolean(arriveEarly);
        }

        public boolean getDriverLate() {
            return Boolean.parseBoolean(driverLate);
        }
    }

    /**
     * Unlike OrderInfo2.CancelFeeDetail, these amounts are parsed as doubles, and a missing key
     * leaves 0.0. For example, a JSON total_cost of 12.5 becomes 12.5 here.
     */
    public class FeeSummary {
        /**
         * 取消费
         */
        @SerializedName("cancel_fee")
        public double cancelFee;
        /**
         * 等待费
         */
        @SerializedName("wait_fee")
        public double waitFee;
        /**
         * 总费用
         */
        @SerializedName("total_cost")
        public double totalCost;

    }
}
