/*
 * Serializable bundle of an order's start and end addresses, their display text, and the order's
 * id and number.
 */
package cn.obbetor.android.client.module.shouqi.data;

import cn.obbetor.android.client.order.address.model.AddressInfo2;

import java.io.Serializable;

public class OrderRoute implements Serializable {

    public AddressInfo2 start;
    public AddressInfo2 end;
    public String startText;
    public String endText;
    public String orderId;
    public String orderNo;
}
