/*
 * Represents one row of an order list read from JSON, with ids, driver, addresses, times and
 * payment fields. Helpers map orderStateCode and channel to OrderState and OrderType, and turn the
 * pay and remote flags into booleans. Identity is the pair bookingId and orderNumber, which equals
 * and hashCode share, so two rows for the same order compare equal even when their state or other
 * fields differ.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.order.booking.OrderType;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class OrderListItem {
    @SerializedName("order_id")
    public String orderId;

    /**
     * Starts as "" rather than null and keeps that value when the key is absent; because equals
     * compares it, such rows match each other on this field.
     */
    @SerializedName("booking_id")
    public String bookingId = "";

    @SerializedName("order_number")
    public String orderNumber;

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("driver_name")
    public String driverName;

    @SerializedName("source")
    public String source;

    @SerializedName("channel")
    public String channel;

    @SerializedName("contact_phone")
    public String contactPhone;

    @SerializedName("order_state_code")
    public int orderStateCode;

    /**
     * 订单支付状态（0=未支付，1=已支付）
     */
    @SerializedName("order_pay_status")
    public int orderPayStatus;

    @SerializedName("time")
    public String time;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("accept_time")
    public long acceptTime;

    @SerializedName("booking_time")
    public long bookingTime;

    @SerializedName("order_state_title")
    public String orderStateTitle;

    @SerializedName("order_channel_title")
    public String orderChannelTitle;

    /**
     * 取消映射的文字
     */
    @SerializedName("cancel_message")
    public String cancelMessage;

    /**
     * 超时映射的文字
     */
    @SerializedName("timeout_message")
    public String timeoutMessage;

    @SerializedName("start_lat")
    public double startLat;

    @SerializedName("start_lng")
    public double startLng;

    @SerializedName("city_from")
    public String cityFrom;

    @SerializedName("start_address")
    public String startAddress;

    @SerializedName("start_city_id")
    public String startCityId;

    @SerializedName("end_lat")
    public double endLat;

    @SerializedName("end_lng")
    public double endLng;

    @SerializedName("end_city")
    public String endCity;

    @SerializedName("end_address")
    public String endAddress;

    @SerializedName("ready_dist")
    public String readyDist;

    @SerializedName("subsidy")
    public String subsidy;

    /**
     * 是否远程付费（0=否，1=是，空=否）
     */
    @SerializedName("is_remote")
    public int isRemote = 0;

    /**
     * 需要支付的金额（分），0=无需支付
     */
    @SerializedName("need_pay")
    public int needPay;

    public OrderType getChannelType() {
        return OrderType.fromCode(channel);
    }

    public OrderState getOrderState() {
        return OrderState.fromCode(orderStateCode);
    }

    public boolean isPayPending() {
        // 0 is also the value left when the key is missing, so a response without it reads as
        // pending; any value other than 0 reads as not pending.
        return orderPayStatus == 0;
    }

    public boolean isRemoteFlag() {
        // Only 1 counts as remote.
        return isRemote == 1;
    }

    public boolean needsPay() {
        // Any nonzero amount counts, negative values included.
        return needPay != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class check, so an instance of a subclass never equals an OrderListItem.
        if (o == null || OrderListItem.class != o.getClass())
            return false;
        OrderListItem that = (OrderListItem) o;
        // Compares only bookingId and orderNumber, and tolerates nulls: two rows with bookingId ""
        // and a null orderNumber are equal.
        return Objects.equals(bookingId, that.bookingId) && Objects.equals(orderNumber, that.orderNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal items consistent in
        // hash-based collections; any field added to one method must be added to the other.
        return Objects.hash(bookingId, orderNumber);
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: cancelMessage prints as mCancelMsg,
        // timeoutMessage as mTimeoutMsg and cityFrom as startCity.
        return "OrderListItem{" +
                "orderId='" + orderId + '\'' +
                ", bookingId='" + bookingId + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", driverId='" + driverId + '\'' +
                ", driverName='" + driverName + '\'' +
                ", source='" + source + '\'' +
                ", channel='" + channel + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", orderStateCode=" + orderStateCode +
                ", orderPayStatus=" + orderPayStatus +
                ", time='" + time + '\'' +
                ", createTime=" + createTime +
                ", acceptTime=" + acceptTime +
                ", bookingTime=" + bookingTime +
                ", orderStateTitle='" + orderStateTitle + '\'' +
                ", orderChannelTitle='" + orderChannelTitle + '\'' +
                ", mCancelMsg='" + cancelMessage + '\'' +
                ", mTimeoutMsg='" + timeoutMessage + '\'' +
                ", startLat=" + startLat +
                ", startLng=" + startLng +
                ", startCity='" + cityFrom + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", startCityId='" + startCityId + '\'' +
                ", endLat=" + endLat +
                ", endLng=" + endLng +
                ", endCity='" + endCity + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", readyDist='" + readyDist + '\'' +
                ", subsidy='" + subsidy + '\'' +
                ", isRemote=" + isRemote +
                ", needPay=" + needPay +
                '}';
    }
}
