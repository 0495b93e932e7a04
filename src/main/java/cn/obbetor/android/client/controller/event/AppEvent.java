/*
 * A payload-free BaseEvent: the data is Void, so only the class signals subscribers.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AppEvent extends BaseEvent<Void> {
    public AppEvent(Void data) {
        super(data);
    }
}
