/*
 * Holds a cancel-fee reply, which can carry two separate shapes. One is a data block with the fee
 * and order number; the other is the order_info, fee_info and cancel_config blocks. The getters
 * read only data and fall back to 0 or an empty string when it is absent, while isFinished reads
 * only orderInfo.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import com.google.gson.annotations.SerializedName;

public class CancelFeeResponse extends BaseResponse {

    @SerializedName("data")
    public CancelFeeInfo data;

    // The order cancel-fee screen (c.order.cancel_fee) reads these.
    @SerializedName("order_info")
    public OrderInfo orderInfo;
    @SerializedName("fee_info")
    public FeeInfo feeInfo;
    @SerializedName("cancel_config")
    public CancelConfig cancelConfig;

    /** True once the order has ended (no driver, cancelled, completed or settled: 401..600). */
    public boolean isFinished() {
        // Both bounds are inclusive: status 401 or 600 counts as finished, while 400 or 601 does
        // not. A missing order_info gives false.
        return orderInfo != null && orderInfo.status >= 401 && orderInfo.status <= 600;
    }

    public static class OrderInfo {
        @SerializedName("status")
        public int status;
        @SerializedName("elapsed_seconds")
        public long elapsedSeconds;
        /** Seconds. */
        @SerializedName("accept_time")
        public long acceptTime;
        /** 0 none, 1 the driver asked to cancel, 2 the driver cancelled. */
        @SerializedName("driver_cancel_status")
        public int driverCancelStatus;

        /**
         * Only the exact value 1 counts here and only 2 in isDriverCanceled, so at most one of the
         * two checks is true.
         */
        public boolean isDriverCanceling() {
            return driverCancelStatus == 1;
        }

        public boolean isDriverCanceled() {
            return driverCancelStatus == 2;
        }
    }

    /** Yuan. */
    public static class FeeInfo {
        @SerializedName("fee")
        public double fee;
        @SerializedName("min_fee")
        public double minFee;
        @SerializedName("max_fee")
        public double maxFee;
    }

    public static class CancelConfig {
        /** Minutes after acceptance during which cancelling is free. */
        @SerializedName("cancel_interval")
        public int cancelInterval;
    }

    /**
     * Reads the data block only, so a fee sent inside fee_info has no effect on this value.
     */
    public double getCancelFee() {
        return data != null ? data.cancelFee : 0;
    }

    public CancelFeeInfo getData() {
        return data;
    }

    public String getOrderNo() {
        return data != null ? data.orderNo : "";
    }

    /**
     * This is a non-static inner class, so creating one outside Gson needs an enclosing
     * CancelFeeResponse.
     */
    public class CancelFeeInfo {

        /**
         * returnCode is kept as text, unlike the numeric code inherited from BaseResponse, and
         * isSuccess does not consult it.
         */
        @SerializedName("returnCode")
        public String returnCode;

        /**
         * 取消费用
         */
        @SerializedName("cancelFee")
        public double cancelFee;

        /**
         * 订单号
         */
        @SerializedName("orderNo")
        public String orderNo;

        public String getReturnCode() {
            return returnCode;
        }
    }
}
