/*
 * Subclasses BaseEvent with a Void payload, so its data is always null; the cancel type, order id,
 * channel and booking id travel in fields set after construction.
 */
package cn.obbetor.android.client.event.order;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCancelEvent extends BaseEvent<Void> {
    public OrderCancelEvent(Void data) {
        super(data);
    }

    /**
     * Each of these starts null and stays null unless its setter is called.
     */
    private String cancelType;
    private String orderId;
    private String channel;
    private String bookingId;

    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
