/*
 * A BaseEvent carrying an Integer payload, told apart from other Integer events by class.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ServerUnreachableEvent extends BaseEvent<Integer> {
    public ServerUnreachableEvent(Integer data) {
        super(data);
    }
}
