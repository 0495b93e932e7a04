package cn.obbetor.android.client.module.order;

/** One order the user placed: what was submitted, the server's detail and the driver's state. */
public class Order {
    private final String orderId;
    private OrderInfo orderInfo;
    private OrderDetail detail;
    private DriverState driverState = DriverState.Calling;

    public Order(String orderId, OrderInfo orderInfo) {
        this.orderId = orderId;
        this.orderInfo = orderInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderDetail getDetail() {
        return detail;
    }

    public void setDetail(OrderDetail detail) {
        this.detail = detail;
    }

    public DriverState getDriverState() {
        return driverState;
    }

    public void setDriverState(DriverState driverState) {
        this.driverState = driverState;
    }
}
