/*
 * Event carrying a String payload through the base event type.
 */
package cn.obbetor.android.client.biz.message.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MessageEvent extends BaseEvent<String> {
    public MessageEvent(String data) {
        super(data);
    }
}
