/*
 * Event-bus message carrying an Integer payload, handed straight to BaseEvent.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AddressUpdateEvent extends BaseEvent<Integer> {
    public AddressUpdateEvent(Integer data) {
        super(data);
    }
}
