/*
 * Event carrying a Boolean flag; null is possible besides true/false.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ReturnHomeEvent extends BaseEvent<Boolean> {
    public ReturnHomeEvent(Boolean data) {
        super(data);
    }
}
