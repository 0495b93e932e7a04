/*
 * Serializable bundle of a Point, the current OrderData and a FeeInfo.
 */
package cn.obbetor.android.client.module.park.data.response;

import java.io.Serializable;

/**
 * 免密支付
 */
public class H5FeeInfo implements Serializable {

    public Point point;

    public OrderInfo.OrderData currentOrder;

    public FeeInfo fee;

}
