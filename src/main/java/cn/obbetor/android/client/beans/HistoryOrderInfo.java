/*
 * Describes one entry in the order history list. Two constructors exist: one for the basic list
 * columns, and a longer one that first calls it and then fills the history, status and display
 * fields. is_select_delete starts false on every path and tracks the checkbox in delete mode. The
 * object is Serializable; the JSON fee detail is transient and so is dropped when the object is
 * serialized.
 */
package cn.obbetor.android.client.beans;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 历史订单的实体类
 */
public class HistoryOrderInfo implements Serializable {

    /**
     * Must stay unchanged for previously serialized entries to read back.
     */
    private static final long serialVersionUID = -2226653918161843441L;
    // 序号
    public String id;
    // 订单号
    public String order_id;
    // 优惠金额
    public String income;
    // 下单时间
    public String start_time;
    // 出发地点
    public String location_start;
    // 目的地点
    public String location_end;
    // 是否已经评论过
    public String is_comment;

    // 此字段用来判断用户在删除模式下是否点击了复选框
    public Boolean is_select_delete = false;
    
    // booking_detail裸价用
    public String booking_id;
    // 订单类型
    public String booking_type;

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    /**
     * Parameter names differ from the fields: orderNo goes to order_id, orderTime to start_time,
     * and the two addresses to location_start and location_end.
     */
    public HistoryOrderInfo(String id, String orderNo, String income,
            String orderTime, String started_address, String ended_address,
            String is_comment) {

        this.id = id;
        this.order_id = orderNo;
        this.income = income;
        this.start_time = orderTime;
        this.location_start = started_address;
        this.location_end = ended_address;
        this.is_comment = is_comment;
        this.is_select_delete = false;
    }

    /**
     * These fields are filled only by the long constructor; the other constructors leave them
     * null, false or 0.
     */
    public String historyId;
    public String create_time;
    public boolean can_comment;
    public int status;
    public String channel;
    public String source;
    public String title;
    public String state;
    public String desc;
    public String begin;
    public String end;
    public String order_number;
    public String type;
    /**
     * JSONObject is not Serializable, so marking it transient keeps serialization from failing;
     * after deserialization it is null.
     */
    public transient JSONObject cancelFeeDetail;

    public HistoryOrderInfo(String id, String orderId, String historyId, String income, String startTime,
            String createTime, String locationStart, String locationEnd, String isComment, boolean canComment,
            int status, String channel, String source, String title, String state, String desc, String begin,
            String end, String orderNumber, String type, JSONObject cancelFeeDetail) {
        // Delegating first reuses the basic assignments and the is_select_delete reset; Java
        // requires this call to be the first statement.
        this(id, orderId, income, startTime, locationStart, locationEnd, isComment);
        this.historyId = historyId;
        this.create_time = createTime;
        this.can_comment = canComment;
        this.status = status;
        this.channel = channel;
        this.source = source;
        this.title = title;
        this.state = state;
        this.desc = desc;
        this.begin = begin;
        this.end = end;
        this.order_number = orderNumber;
        this.type = type;
        this.cancelFeeDetail = cancelFeeDetail;
    }

    /**
     * Returns status, which only the long constructor sets, so it is 0 for entries built any other
     * way.
     */
    public int getOrderStatus() {
        return status;
    }

    public HistoryOrderInfo() {
        this.is_select_delete = false;
    }
    

    public int describeContents() {
        return 0;
    }

}
