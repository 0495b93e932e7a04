/*
 * Signal-only event; its Void data can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class Orders2HomeEvent extends BaseEvent<Void> {
    public Orders2HomeEvent(Void data) {
        super(data);
    }
}
