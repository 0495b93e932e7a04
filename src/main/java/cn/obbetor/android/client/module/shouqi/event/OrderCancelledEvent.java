package cn.obbetor.android.client.module.shouqi.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderCancelledEvent extends BaseEvent<Void> {
    public OrderCancelledEvent(Void data) {
        super(data);
    }
}
