package cn.obbetor.android.client.data.order.history;

import java.io.Serializable;

import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

/** A past order as the prepay page reopens it: its addresses, distance, amount and order info. */
public class DriverInfo2 implements Serializable {
    public AddressInfo2 startAddress;
    public AddressInfo2 endAddress;
    public String orderId;
    public String cityCode;
    public String carType;
    public long startTime; // ms
    public int payAmount;
    public int distance;
    public OrderInfo orderInfo;

    public AddressInfo2 getStartAddress() {
        return startAddress;
    }

    public AddressInfo2 getEndAddress() {
        return endAddress;
    }
}
