/*
 * Event-bus event whose Boolean payload is passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MenuStateEvent extends BaseEvent<Boolean> {
    public MenuStateEvent(Boolean data) {
        super(data);
    }
}
