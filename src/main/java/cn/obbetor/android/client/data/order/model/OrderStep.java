package cn.obbetor.android.client.data.order.model;

import cn.obbetor.android.client.order.response.OrderState;

import java.io.Serializable;

/** A step of an order's progress: its state and when it was reached (ms). */
public class OrderStep implements Serializable {
    public OrderState status;
    public long time;

    public OrderState getStatus() { return status; }
}
