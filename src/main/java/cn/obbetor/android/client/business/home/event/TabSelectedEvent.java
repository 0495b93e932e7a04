/*
 * Event carrying a String payload through the base event type.
 */
package cn.obbetor.android.client.business.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TabSelectedEvent extends BaseEvent<String> {
    public TabSelectedEvent(String data) {
        super(data);
    }
}
