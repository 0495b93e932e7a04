/*
 * Describes a cancelled order as parsed by Gson: its order number, the related order ids, the
 * booking id, and an OrderInfo2 holding the cancellation fee details.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CancelOrderInfo implements Serializable {

    @SerializedName("order_number")
    public String orderNumber;

    /**
     * 关联订单
     */
    @SerializedName("order_ids")
    public List<String> orderIds;

    @SerializedName("booking_id")
    public String bookingId;

    /**
     * 取消订单的费用信息
     */
    @SerializedName("cancel_fee_detail")
    public OrderInfo2 cancelFeeDetail;

}
