/*
 * Gson-mapped bean for a cancelled order: when it was created, its start and end locations, the
 * cancel reason with a status, the driver's name and small picture, and the cancel fee breakdown.
 * Each field is filled from the JSON key named in its SerializedName annotation. Implementing
 * Serializable lets the whole tree be passed through Java serialization.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.order.response.CancelFeeDetail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 取消订单详情
 */

public class CancelOrderDetail implements Serializable {
    public class CancelOrderReason implements Serializable {
        @SerializedName("reason")
        public String reason;
        @SerializedName("status")
        public String status;
    }

    public class Driver implements Serializable {
        @SerializedName("name")
        public String driverName;
        @SerializedName("picture_small")
        public String driverPicture;
    }

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("location_start")
    public String locationStart; // 订单起点
    @SerializedName("location_end")
    public String locationEnd; // 订单终点
    @SerializedName("cancel_order_json")
    public CancelOrderReason cancelOrderReason; // 订单取消原因
    @SerializedName("driver")
    public Driver driver; // 司机信息
    @SerializedName("cancel_fee_detail")
    public CancelFeeDetail cancelFeeDetail; // 取消费用明细
}
