/*
 * Models one order's server snapshot as Gson maps it: identifiers, state codes, positions, fee,
 * cancel and wait details, plus flags sent as ints or booleans. Derived getters turn int flags
 * into booleans by comparing with 1 and convert codes into OrderState and OrderType through their
 * fromCode methods. Time-related answers rely on two clocks: timestamp, the server time in
 * seconds, and nowSeconds, the local time in seconds captured when the object is created.
 */
package cn.obbetor.android.client.daijia;

import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.response.OrderState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * desc : data class for server api order info
 */
public class DaijiaOrderInfo implements Serializable {

	private static final long SERIAL_VERSION_UID = -20200722111304L;
	private static final long serialVersionUID = SERIAL_VERSION_UID;

	@SerializedName("start_time_str")
	public String startTime; //订单开始时间

	@SerializedName("booking_id")
    public String bookingId; // 全局预约单id

	@SerializedName("match_id")
    public String matchId; // 虚拟订单id

	@SerializedName("order_id")
    public String orderId; //订单id

	@SerializedName("order_number")
    public String orderNumber; //订单编号

    @SerializedName("order_no")
	public String orderNo; // 订单号

	@SerializedName("contact_number")
    public String contactNumber; //联系电话

	@SerializedName("order_state_code")
    public int orderStateCode; // 订单当前状态

	@SerializedName("order_child_state_code")
    public String childStateCode; //订单当前子状态

	@SerializedName("order_pay_status")
    public int orderPayStatus; //订单是否已经支付成功 1 是

	@SerializedName("order_pay_type")
    public List<String> payTypes; //支持的支付方式

	@SerializedName("order_status_title")
    public String orderStatusTitle; //显示名字

	@SerializedName("order_status_desc")
    public String orderStatusDesc; //描述

	@SerializedName("order_is_advance_arrive")
    public boolean isAdvanceArrive; //是否司机已到达

	@SerializedName("nav_status")
    public int navStatus; //司机导航状态，状态1，司机正在导航到终点，0表示未导航

	@SerializedName("wait_info")
    public WaitInfo waitInfo; //等待等客费用信息

	@SerializedName("source")
    public String source; //后台的source

	@SerializedName("show_map_pop")
    public int showMapPop; // 是否显示recover信息

	@SerializedName("booking_type")
    public String bookingType; //后台的booking_type

	@SerializedName("order_fee")
    public DaijiaOrderFeeInfo orderFee; //费用信息

	@SerializedName("role")
    public String role; //领取红包 1:商户 2:司机 3:顾客

	@SerializedName("accept_pos")
    public Coordinate acceptPos; //司机当前位置，订单再次被变更司机以后，周边司机取消代驾，司机上次位置
	@SerializedName("start_pos")
    public Coordinate startPos; //出发地经纬度

	@SerializedName("end_pos")
    public Coordinate endPos; //目的地经纬度

	@SerializedName("contact_type")
    public int contactType; //用来获取呼叫含义

	@SerializedName("is_from_h5")
    public boolean isFromH5; //是否来自H5页面

	/**
	 * Initialized from the device clock when the instance is constructed, cut to whole seconds by
	 * the integer division; getElapsedSeconds measures against it.
	 */
	public long nowSeconds = System.currentTimeMillis() / 1000; // 本地时间

	@SerializedName("cancel_order_infor")
    public DaijiaOrderCancelInfo cancelOrderInfo; //取消费用信息

	@SerializedName("timestamp")
    public long timestamp; //服务器时间，单位为s

	@SerializedName("has_fee_doubt")
    public int hasFeeDoubt; 

	@SerializedName("is_prepay")
    public int isPrepay; //是否已取消并预付费定价模式接单

	@SerializedName("driver_mileage")
    public int driverMileage;
	@SerializedName("driver_minute")
    public int driverMinute;

	@SerializedName("booking_time")
    public long bookingTime; //预约订单时间(秒)

	@SerializedName("city_id")
    public String cityId; // 城市id

	@SerializedName("marked")
    public boolean marked; // 订单是否已标记


	/**
	 * Replaces the server time; isFreeWaiting and getElapsedSeconds both read this value, so their
	 * answers change with it.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}



	public String getChildStateCode() {
		return childStateCode;
	}

	public DaijiaOrderFeeInfo getOrderFee() {
		return orderFee;
	}

	public OrderState getOrderStateEnum() {
		// Delegates to OrderState.fromCode; what an unknown code maps to is decided there.
		return OrderState.fromCode(orderStateCode);
	}

	public int getElapsedSeconds() {
		// Local seconds minus server seconds, narrowed to int. Example: nowSeconds 1000 and
		// timestamp 940 give 60; if the device clock runs behind the server the result is
		// negative.
		return (int) (nowSeconds - timestamp);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public WaitInfo getWaitInfo() {
		return waitInfo;
	}

	public boolean isAdvanceArrive() {
		return isAdvanceArrive;
	}

	public boolean isNavigating() {
		// Only the value 1 counts as navigating; 0 and any other value return false.
		return navStatus == 1;
	}

	public boolean isPrepay() {
		return isPrepay == 1;
	}

	public boolean isShowMapPop() {
		return showMapPop == 1;
	}

	/**
	 * Defaults to 1, so isShowTrace is true unless the JSON supplies another value.
	 */
	@SerializedName("show_trace")
	public int showTrace = 1;

	public boolean isShowTrace() {
		return showTrace == 1;
	}

	/** Still within the free waiting time, counted on the server clock from the driver's arrival. */
	public boolean isFreeWaiting() {
		// Example: arriveTime 1000, timestamp 1300 and totalFreeWaitTime 600 give 300 < 600, so
		// true; at timestamp 1600 the difference equals 600 and the result is false. With no
		// waitInfo it is false.
		return waitInfo != null && timestamp - waitInfo.arriveTime < waitInfo.totalFreeWaitTime;
	}

	public boolean isFeeDoubt() {
		return hasFeeDoubt == 1;
	}


	/**
	 * Non-static inner class, so each instance holds a reference to its enclosing DaijiaOrderInfo;
	 * both times are compared against timestamp in isFreeWaiting.
	 */
	public class WaitInfo implements Serializable {

		@SerializedName("arrive_time")
		public long arriveTime;

		@SerializedName("total_free_wait_time")
		public long totalFreeWaitTime;

		public long getArriveTime() {
			return arriveTime;
		}

		public long getTotalFreeWaitTime() {
			return totalFreeWaitTime;
		}

		@Override
		public String toString() {
			return "WaitInfo{" +
					", totalFreeWaitTime=" + totalFreeWaitTime +
					", arriveTime=" + arriveTime + '}';
		}

	}

	@Override
	public String toString() {
		// Lists most fields, some under labels that differ from their names, such as hasPayed for
		// orderPayStatus and dSecsTime for nowSeconds.
		return "DaijiaOrderInfo{" +
				"bookingId='" + bookingId + '\'' +
				", matchId='" + matchId + '\'' +
				", orderId='" + orderId + '\'' +
				", orderNumber='" + orderNumber + '\'' +
				", orderNo='" + orderNo + '\'' +
				", orderStateCode=" + orderStateCode +
				", childStateCode=" + childStateCode +
				", hasPayed=" + orderPayStatus +
				", payType=" + payTypes +
				", orderStateTitle='" + orderStatusTitle + '\'' +
				", orderStatusDesc='" + orderStatusDesc + '\'' +
				", isAdvanceArrive=" + isAdvanceArrive +
				", navStatus=" + navStatus +
				", waitInfo=" + waitInfo +
				", orderSource='" + source + '\'' +
				", bookType='" + bookingType + '\'' +
				", orderFee=" + orderFee +
				", startPos=" + startPos +
				", endPos=" + endPos +
				", acceptPos=" + acceptPos +
				", orderRole='" + role + '\'' +
				", contactType=" + contactType +
				", isFromH5=" + isFromH5 +
				", appointmentBookingTime=" + bookingTime +
				", cityId='" + cityId + '\'' +
				", timestamp=" + timestamp +
				", orderCancelInfo=" + cancelOrderInfo +
				", orderStartTime='" + startTime + '\'' +
				", contactNumber='" + contactNumber + '\'' +
				", feeDoubt=" + hasFeeDoubt +
				", isPrepay=" + isPrepay +
				", dSecsTime=" + nowSeconds +
				'}';
	}


	public OrderType getBookingTypeEnum() {
		// Converts the string bookingType through OrderType.fromCode; a null bookingType is passed
		// on as is.
		return OrderType.fromCode(bookingType);
	}

}
