/*
 * Holds one booking as Gson maps it from JSON. Each public field is bound to a snake_case key by
 * @SerializedName, and the nested FeeDetail and TimeInfo types carry the fee and timing
 * sub-objects. The getters and setters only read and write those same public fields, so code may
 * use either path and sees the same state. All three types implement Serializable, but Java
 * serialization of a BookingInfo succeeds only if the runtime value held in payDetail is itself
 * serializable.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingInfo implements Serializable {


    @SerializedName("location_start")
    public String locationStart;

    @SerializedName("location_end")
    public String locationEnd;

    @SerializedName("booking_id")
    public String bookingId;

    /**
     *  创建日期
     */
    @SerializedName("create_time")
    public String createTime;


    /**
     * 支付信息
     */
    @SerializedName("pay_detail")
    public Object payDetail;

    /**
     * 费用详情
     */
    @SerializedName("fee_detail")
    public FeeDetail feeDetail;

    /**
     * Although the key is service_detail, the value is parsed into TimeInfo. Only booking_time,
     * cancel_time and created_time are read from that object, and Gson drops any other keys in it.
     */
    @SerializedName("service_detail")
    public TimeInfo serviceDetail;

    @SerializedName("source")
    public String source;

    /**
     * 支付状态
     */
    @SerializedName("pay_status")
    public int payStatus;

    public String getBookingId() {
        return bookingId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setLocationEnd(String locationEnd) {
        this.locationEnd = locationEnd;
    }

    public void setLocationStart(String locationStart) {
        this.locationStart = locationStart;
    }

    public String getLocationStart() {
        return locationStart;
    }

    /**
     * Because the field is typed Object, Gson fills it with a generic structure: a map of keys to
     * values for a JSON object, a list for an array, or a number or string. Callers must check the
     * runtime type before casting.
     */
    public Object getPayDetail() {
        return payDetail;
    }

    /**
     * Returns 0 when pay_status is absent, since Gson leaves the int at its default. A missing
     * field therefore can't be told apart from a sent 0.
     */
    public int getPayStatus() {
        return payStatus;
    }

    public TimeInfo getServiceDetail() {
        return serviceDetail;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public FeeDetail getFeeDetail() {
        return feeDetail;
    }

    public String getLocationEnd() {
        return locationEnd;
    }

    public void setFeeDetail(FeeDetail feeDetail) {
        this.feeDetail = feeDetail;
    }

    public void setServiceDetail(TimeInfo serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayDetail(Object payDetail) {
        this.payDetail = payDetail;
    }

    /**
     * Amounts arrive as strings exactly as sent, so any arithmetic on them needs parsing first. A
     * missing key leaves the field null rather than zero.
     */
    public static class FeeDetail implements Serializable {

        /**
         * 预估费用
         */
        @SerializedName("estimate_fee")
        public String estimateFee;

        /**
         * 取消费
         */
        @SerializedName("cancel_fee")
        public String cancelFee;

        /**
         * 优惠金额
         */
        @SerializedName("coupon_fee")
        public String couponFee;

        /**
         * 预付费
         */
        @SerializedName("pre_pay_fee")
        public String prePayFee;

        public String getCancelFee() {
            return cancelFee;
        }

        public String getCouponFee() {
            return couponFee;
        }

        public String getEstimateFee() {
            return estimateFee;
        }

        public String getPrePayFee() {
            return prePayFee;
        }

        public void setCancelFee(String cancelFee) {
            this.cancelFee = cancelFee;
        }

        public void setCouponFee(String couponFee) {
            this.couponFee = couponFee;
        }

        public void setEstimateFee(String estimateFee) {
            this.estimateFee = estimateFee;
        }

        public void setPrePayFee(String prePayFee) {
            this.prePayFee = prePayFee;
        }
    }

    /**
     * bookingTime is a long while cancelTime and createdTime are strings, so the three times can't
     * be compared without converting them to one form first.
     */
    public static class TimeInfo implements Serializable {

        /**
         * 服务时间
         */
        @SerializedName("booking_time")
        public long bookingTime;

        /**
         * 取消时间
         */
        @SerializedName("cancel_time")
        public String cancelTime;

        /**
         * 预约时间
         */
        @SerializedName("created_time")
        public String createdTime;

        public void setCancelTime(String cancelTime) {
            this.cancelTime = cancelTime;
        }

        public String getCancelTime() {
            return cancelTime;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        /**
         * Returns 0 if booking_time was missing, the default for a long that Gson did not set.
         */
        public long getBookingTime() {
            return bookingTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public void setBookingTime(long bookingTime){
            this.bookingTime = bookingTime;
        }
    }
}
