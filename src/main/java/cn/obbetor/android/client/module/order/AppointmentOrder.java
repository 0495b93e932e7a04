package cn.obbetor.android.client.module.order;

import cn.obbetor.android.client.data.order.model.DriverDetail;

/** An appointment booking: the order as submitted and, once one accepts, the driver. */
public class AppointmentOrder {

    private final OrderInfo order;
    private final DriverDetail driverDetail;

    public AppointmentOrder(OrderInfo order, DriverDetail driverDetail) {
        this.order = order;
        this.driverDetail = driverDetail;
    }

    public OrderInfo getOrder() {
        return order;
    }

    public DriverDetail getDriverDetail() {
        return driverDetail;
    }
}
