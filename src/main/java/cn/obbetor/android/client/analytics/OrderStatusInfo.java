package cn.obbetor.android.client.analytics;

/** Unfinished-order status reported after the home screen starts: an UnfinishedOrderType code and the order id. */
public class OrderStatusInfo {
    public int status;
    public String orderId;
}
