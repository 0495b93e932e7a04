/*
 * Event carrying a Boolean payload through the base event type.
 */
package cn.obbetor.android.client.biz.submit.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SubmitVisibilityEvent extends BaseEvent<Boolean> {
    public SubmitVisibilityEvent(Boolean data) {
        super(data);
    }
}
