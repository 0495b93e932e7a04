package cn.obbetor.android.client.module.shouqi.event;

import cn.obbetor.android.client.events.TextEvent;

/** A ride cancelled from the cancel screen: the order screen reloads it as on any order change (TextEvent). */
public class OrderCancelledEvent extends TextEvent {
    public OrderCancelledEvent(Void data) {
        super(data);
    }
}
