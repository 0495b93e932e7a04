package cn.obbetor.android.client.module.order.ui.current;

/** A tab of the current-orders screen: one ongoing order, badged when it changed while not selected. */
public class OrderTab {

    public final String orderId;
    public int stateCode;
    public boolean badged;

    public OrderTab(String orderId, int stateCode) {
        this.orderId = orderId;
        this.stateCode = stateCode;
    }
}
