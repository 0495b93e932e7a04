package cn.obbetor.android.client.data;

/** The answer of a login or an order submission: code (-1 no answer, 0 ok, 1 refused, 2 logged out), message and data (the order id, or the message). */
public class OrderResult {
    public int code = -1;
    public String message;
    public String data;
}
