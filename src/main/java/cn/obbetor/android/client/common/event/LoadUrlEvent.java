/*
 * Event carrying a String payload through the base event type.
 */
package cn.obbetor.android.client.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LoadUrlEvent extends BaseEvent<String> {
    public LoadUrlEvent(String data) {
        super(data);
    }
}
