/*
 * Event carrying a String payload, which may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class EvaluateSuccessEvent extends BaseEvent<String> {
    public EvaluateSuccessEvent(String data) {
        super(data);
    }
}
