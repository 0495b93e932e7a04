/*
 * Event carrying a String to subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DebugLogEvent extends BaseEvent<String> {
    public DebugLogEvent(String data) {
        super(data);
    }
}
