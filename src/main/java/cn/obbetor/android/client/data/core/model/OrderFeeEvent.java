package cn.obbetor.android.client.data.core.model;

import java.util.List;

/** The payment channels offered for an order's fee. */
public class OrderFeeEvent {
    public List<OrderFeeItem> items;
}
