/*
 * Holds one booking read from JSON through Gson's SerializedName mapping, together with its list
 * of OrderItem records and an OrderInfo2 that the client sets itself. Helper methods derive values
 * from the raw fields: start and end AddressInfo2 objects built from the coordinates, a
 * comma-joined bonusSn string, the driver name and picture from the first order, and state checks
 * through OrderState. getOrders and the two pricing getters fill a null field on first use.
 * getBookingState and markOrdersAccepted write back into bookingStateCode, so reading the state
 * can change the stored code.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderInfo2;
import cn.obbetor.android.client.order.booking.OrderType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookingInfo implements Serializable {
  @SerializedName("prePayStatus")
  public int prePayStatus;
  /**
   * 起点定位
   */
  public AddressInfo2 startPricing;
  /**
   * 终点定位
   */
  public AddressInfo2 endPricing;
  @SerializedName("name")
  public String name;
  @SerializedName("phone")
  public String phone;

  /**
   * 虚拟电话，0 表示没有
   */
  @SerializedName("virtual_phone")
  public int virtualPhone = 0;

  @SerializedName("picture_small")
  public String pictureSmall;

  /**
   * iM 开关
   */
  @SerializedName("im_switch")
  public int imSwitch;

  @SerializedName("booking_id")
  public String bookingId;

  @SerializedName("match_id")
  public String matchId;

  /**
   * Read and rewritten by getBookingState and markOrdersAccepted; a response without this key
   * leaves 0, which OrderState maps to AppointmentCalling.
   */
  @SerializedName("booking_state_code")
  public int bookingStateCode;

  @SerializedName("booking_state_desc")
  public String bookingStateDesc;

  @SerializedName("booking_type")
  public String bookingType;

  @SerializedName("source")
  public String source;

  @SerializedName("channel")
  public String channel;

  /**
   * 假数据标识 0:真是数据 非0:假数据
   */
  @SerializedName("fake")
  public int fake;

  @SerializedName("number")
  public int number;

  /**
   * 近处派单距离
   */
  @SerializedName("dispatch_order_filter_distance")
  public int dispatchOrderFilterDistance;

  @SerializedName("year")
  public String year;

  @SerializedName("new_level")
  public String newLevel;

  @SerializedName("service_times")
  public String serviceTimes;

  @SerializedName("created_time")
  public String createdTime;

  @SerializedName("pre_pay_time")
  public String prePayTime;

  @SerializedName("lat")
  public double lat;

  @SerializedName("lng")
  public double lng;

  @SerializedName("des_lat")
  public double desLat;
  @SerializedName("des_lng")
  public double desLng;

  @SerializedName("address")
  public String address;

  @SerializedName("location_end")
  public String locationEnd;

  @SerializedName("booking_timeout")
  public long bookingTimeout;
  @SerializedName("contact_phone")
  public String contactPhone;

  @SerializedName("driver_count")
  public int driverCount;

  @SerializedName("contact_type")
  public String contactType;

  @SerializedName("start_lat")
  public double startLat;

  @SerializedName("start_lng")
  public double startLng;

  @SerializedName("start_address")
  public String startAddress;

  @SerializedName("end_lat")
  public double endLat;

  @SerializedName("end_lng")
  public double endLng;

  @SerializedName("end_address")
  public String endAddress;

  @SerializedName("calculator")
  public List<FeeItem> calculators;

  @SerializedName("booking_time")
  public long bookingTime;

  @SerializedName("money")
  public double money;

  @SerializedName("fee")
  public double fee;

  @SerializedName("bonusSn")
  public String bonusSn;

  @SerializedName("cancel_message")
  public String cancelMessage;

  //start 前端自构建字段
  public OrderInfo2 statusInfo;
  //end

  @SerializedName("orders")
  public List<OrderItem> orders;

  @SerializedName("driver_id")
  public String driverId;

  public void setStatusInfo(OrderInfo2 statusInfo) {
    this.statusInfo = statusInfo;
  }

  public AddressInfo2 getEndPricing() {
    // Built once from endLat, endLng and endAddress; later changes to those fields are not copied
    // into the cached object, and an endPricing already set is returned as is.
    if (endPricing == null) {
      endPricing = AddressInfo2.newInstance();
      endPricing.latitude = endLat;
      endPricing.longitude = endLng;
      endPricing.address = endAddress;

    }
    return endPricing;
  }

  public double getFee() {
    return fee;
  }

  /**
   * 起点定位
   */
  public AddressInfo2 getStartPricing() {
    // Built lazily from startLat, startLng and startAddress in the same way as getEndPricing, so
    // later changes to those fields are not reflected.
    if (startPricing == null) {
      startPricing = AddressInfo2.newInstance();
      startPricing.latitude = startLat;
      startPricing.longitude = startLng;
      startPricing.address = startAddress;

    }
    return startPricing;
  }

  /**
   * Joins the non-empty bonusSn of each order with commas, e.g. values a, empty and b give a,b;
   * the result is null when there are no orders or when none has a bonusSn.
   */
  public String getOrderIds() {

    String result = null;
    if (null == orders || orders.size() == 0) {
      return result;
    }

    StringBuilder sb = new StringBuilder();

    if (orders != null) {
      for (OrderItem item : orders) {
        if (item.bonusSn != null && item.bonusSn.length() != 0) {
          sb.append(item.bonusSn).append(",");
        }
      }
    }
    if (sb.length() > 0) {
          /* 最后一个逗号不要 */
      result = sb.substring(0, sb.length() - 1);
    }

    return result;
  }

  public String getDriverName() {
    // Only the first order is consulted; with no orders the result is null.
    if (orders != null && orders.size() > 0) {
      return orders.get(0).selectDriverName;
    }
    return null;
  }

  public String getDriverPicture() {
    if (orders != null && orders.size() > 0) {
      return orders.get(0).pictureSmall;
    }
    return null;
  }

  public String getFormattedLevel() {
    // Expects newLevel to be a numeric string: "5" gives 5.0 and prints "5.0"; null makes
    // Double.valueOf throw NullPointerException, and other text throws NumberFormatException.
    DecimalFormat format = new DecimalFormat("0.0");
    return format.format(Double.valueOf(newLevel));
  }

  public List<OrderItem> getOrders() {
    // Creates and stores an empty list, so callers can add to it and see the change on later
    // calls.
    if (orders == null) {
      orders = new ArrayList<OrderItem>();
    }
    return orders;
  }

  public OrderInfo2 getStatusInfo() {
    return statusInfo;
  }

  /**
   * Copies bookingId into every order's subTitle, then sets the code to Accepted (301); with no
   * orders it returns before touching the state.
   */
  public void markOrdersAccepted() {
    if (orders == null || orders.size() == 0) {
      return;
    }

    Iterator<OrderItem> iter = orders.iterator();
    while (iter.hasNext()) {
      OrderItem item = iter.next();
      item.subTitle = bookingId;
    }

    this.bookingStateCode = OrderState.Accepted.getCode();
  }

  public boolean isAppointmentCalling() {
    // All four must hold: source "170", bookingType equal to the Appointment code, prePayStatus
    // other than 10, and bookingStateCode 0.
    return "170".equals(source) && OrderType.Appointment.getCode().equals(bookingType)
        && 10 != prePayStatus && OrderState.AppointmentCalling.getCode()
        == bookingStateCode;
  }

  public boolean hasVirtualPhone() {
    return virtualPhone > 0;
  }

  public void setOrders(List<OrderItem> orders) {
    this.orders = orders;
  }

  /**
   * Folds several server codes into one OrderState each and stores the folded code back, e.g. 6001
   * becomes 5002 and maps to AppointmentCancelledCauseUser, and 4002 becomes 4001. Each target
   * code lies only in its own group, so the order of the checks does not change the result and
   * repeated calls give the same state.
   */
  public OrderState getBookingState() {

    if (bookingStateCode == 5002 || bookingStateCode == 6001) {
      bookingStateCode = OrderState.AppointmentCancelledCauseUser.getCode();
    }

    if (bookingStateCode == 5001 || bookingStateCode == 6002 || bookingStateCode == 6003) {
      bookingStateCode = OrderState.AppointmentCancelledCauseDriver.getCode();
    }

    if (bookingStateCode == 4001 || bookingStateCode == 4002) {
      bookingStateCode = OrderState.AppointmentCancelledSelf.getCode();
    }

    if (bookingStateCode == 3) {// 服务中
      bookingStateCode = OrderState.AppointmentWaiting.getCode();
    }

    return OrderState.fromCode(bookingStateCode);
  }

  /**
   * One entry of the calculator list: an amount with its name and key.
   */
  public static class FeeItem implements Serializable {
    @SerializedName("amount")
    public double amount;
    @SerializedName("name")
    public String name;
    @SerializedName("key")
    public String key;
  }
}
