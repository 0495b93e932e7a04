/*
 * Event-bus signal with a Void payload, so its only possible argument is null.
 */
package cn.obbetor.android.client.biz.estimate.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ChoiceResetEvent extends BaseEvent<Void> {
    public ChoiceResetEvent(Void data) {
        super(data);
    }
}
