/*
 * Gson-mapped snapshot of an order's state code and the coordinates recorded at the current,
 * accept, arrive, drive and finish points. getOrderState turns the int code into an OrderState
 * through OrderState.fromCode each time it is called. getCompletePos returns finishPos under a
 * second name.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.order.response.OrderState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderStatesInfo implements Serializable {

    //当前状态
    @SerializedName("order_state")
    public int orderState;
    //当前位置
    @SerializedName("current_pos")
    public Coordinate currentPos;

    //接单坐标
    @SerializedName("accept_pos")
    public Coordinate acceptPos;
    //司机已到达客户地址坐标( 等待坐标)
    @SerializedName("arrive_pos")
    public Coordinate arrivePos;

    //司机出发坐标
    @SerializedName("drive_pos")
    public Coordinate drivePos;

    //完成订单坐标
    @SerializedName("finish_pos")
    public Coordinate finishPos;

    /**
     * 兼容
     */
    public Coordinate getCompletePos() {
        return finishPos;
    }

    /**
     * The raw int stays in orderState; the conversion runs again on every call rather than being
     * cached.
     */
    public OrderState getOrderState() {
       return OrderState.fromCode(orderState);
    }

    @Override
    public String toString() {
        return "OrderStatesInfo{" +
                "orderState=" + orderState +
                ", currentPos=" + currentPos +
                ", acceptPos=" + acceptPos +
                ", arrivePos=" + arrivePos +
                ", drivePos=" + drivePos +
                ", finishPos=" + finishPos +
                '}';
    }
}
