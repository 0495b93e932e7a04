package cn.obbetor.android.client.data.event.beans;

import cn.obbetor.android.client.data.core.model.OrderFeeItem;

import java.util.List;

/** The fee descriptions of the payment channels. */
public class OrderFeeItemList {
    public List<OrderFeeItem> items;
}
