/*
 * Holds one timestamped entry of an order's state history; the timestamp is in seconds, since
 * OrderItem multiplies it by 1000.
 */
package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单状态
 */
public class OrderStateEntry implements Serializable {
  /**
   * 状态描述
   */
  @SerializedName("order_state_content")
  public String orderStateContent;
  /**
   * 状态编码
   */
  @SerializedName("order_state_code")
  public int orderStateCode;
  /**
   * 状态时间戳
   */
  @SerializedName("order_state_timestamp")
  public long orderStateTimestamp;

  private OrderState orderState;

  public OrderState getOrderState() {
    // Computed once and cached; changing orderStateCode afterwards does not change the result.
    if (orderState == null) {
      orderState = OrderState.fromCode(orderStateCode);
    }
    return orderState;
  }
}
