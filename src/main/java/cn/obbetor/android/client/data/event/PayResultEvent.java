/*
 * A BaseEvent carrying one Boolean payload, passed straight to BaseEvent.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayResultEvent extends BaseEvent<Boolean> {
    public PayResultEvent(Boolean data) {
        super(data);
    }
}
