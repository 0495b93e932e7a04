package cn.obbetor.android.client.model.order;

import cn.obbetor.android.client.order.response.OrderState;

/** A step of an order's progress: the state reached and when (epoch seconds). */
public class OrderProgress {
    private final OrderState status;
    private final long time;

    public OrderProgress(OrderState status, long time) {
        this.status = status;
        this.time = time;
    }

    public OrderState getStatus() { return status; }
    public long getTime() { return time; }
}
