package cn.obbetor.android.client.net.pay;

import java.io.Serializable;

/** An order left unpaid. */
public class PayOrderInfo implements Serializable {
    public String orderId;
    public String fee;
}
