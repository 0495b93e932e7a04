/*
 * Holds one polling reply for an order: ids, the next and pollingState values, status strings,
 * counters, timeouts, optional add-on service and recommended-order data, equity entries and a
 * nested OrderDetail. The getters on the outer class read through to OrderDetail, so callers need
 * not check that field for null themselves.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.daijia.DaijiaEquityInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderPollingResponse {
  @SerializedName("driver_id")
  public String driverId;

  @SerializedName("order_id")
  public String orderId;

  @SerializedName("order_number")
  public String orderNumber;

  @SerializedName("next")
  public int next;

  @SerializedName("polling_state")
  public int pollingState;

  @SerializedName("status")
  public String status;

  @SerializedName("status_list")
  public List<String> statusList;

  @SerializedName("polling_count")
  public int pollingCount;

  @SerializedName("timeout")
  public int timeout;

  @SerializedName("refresh_timeout")
  public int refreshTimeout;

  @SerializedName("incr_service")
  public PollIncrService incrService;

  @SerializedName("recommend_order")
  public PollRecommendOrder recommendOrder;

  @SerializedName("equity_info")
  public List<DaijiaEquityInfo> equityInfo;

  @SerializedName("order_detail")
  public OrderDetail orderDetail;

  /**
   * Returns "" only when orderDetail is missing; a present detail whose key was absent yields
   * null. The same rule holds for each getter below.
   */
  public String getDispatchDesc() {
    return orderDetail == null ? "" : orderDetail.dispatchDesc;
  }

  public String getDispatchTitle() {
    return orderDetail == null ? "" : orderDetail.dispatchTitle;
  }

  public String getEndAddress() {
    return orderDetail == null ? "" : orderDetail.endAddress;
  }

  public String getOrderTitle() {
    return orderDetail == null ? "" : orderDetail.orderTitle;
  }

  public String getCreateTime() {
    return orderDetail == null ? "" : orderDetail.createTime;
  }

  public String getStartAddress() {
    return orderDetail == null ? "" : orderDetail.startAddress;
  }

  public String getTravelType() {
    return orderDetail == null ? "" : orderDetail.travelType;
  }

  @Override
  public String toString() {
    // Prints equityInfo under the label equitys and relies on the nested types' own toString.
    return "OrderPollingResponse{" +
        "driverId='" + driverId + '\'' +
        ", orderId='" + orderId + '\'' +
        ", orderNumber='" + orderNumber + '\'' +
        ", next=" + next +
        ", pollingState=" + pollingState +
        ", pollingCount=" + pollingCount +
        ", timeout=" + timeout +
        ", refreshTimeout=" + refreshTimeout +
        ", incrService=" + incrService +
        ", recommendOrder=" + recommendOrder +
        ", equitys=" + equityInfo +
        ", orderDetail=" + orderDetail +
        '}';
  }

  /**
   * Display strings for the order; each field is null when its key is absent.
   */
  public class OrderDetail {
    @SerializedName("dispatch_title")
    public String dispatchTitle;

    @SerializedName("dispatch_desc")
    public String dispatchDesc;

    @SerializedName("order_title")
    public String orderTitle;

    @SerializedName("start_address")
    public String startAddress;

    @SerializedName("end_address")
    public String endAddress;

    @SerializedName("create_time")
    public String createTime;

    @SerializedName("travel_type")
    public String travelType;

    @Override
    public String toString() {
      // Labels itself OrderInfo and prints createTime as serviceTime.
      return "OrderInfo{" +
          "dispatchTitle='" + dispatchTitle + '\'' +
          ", dispatchDesc='" + dispatchDesc + '\'' +
          ", orderTitle='" + orderTitle + '\'' +
          ", startAddress='" + startAddress + '\'' +
          ", endAddress='" + endAddress + '\'' +
          ", serviceTime='" + createTime + '\'' +
          ", travelType='" + travelType + '\'' +
          '}';
    }
  }

}
