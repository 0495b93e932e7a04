package cn.obbetor.android.client.api.order;

import java.io.Serializable;

public class OrderBookingInfo implements Serializable {
}
