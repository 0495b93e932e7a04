package cn.obbetor.android.client.model.net;

/** customer_level_black of an order submit: "confirm" asks the server to check the customer first, "do" orders anyway. */
public class OrderCustomerLevelBlack {
    public static final String CONFIRM = "confirm";
    public static final String DO = "do";
}
