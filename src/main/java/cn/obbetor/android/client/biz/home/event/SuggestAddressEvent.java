/*
 * Event-bus message carrying an Integer payload, handed straight to BaseEvent.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SuggestAddressEvent extends BaseEvent<Integer> {
    public SuggestAddressEvent(Integer data) {
        super(data);
    }
}
