/*
 * A BaseEvent with a Void payload, so it carries no data.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayFinishEvent extends BaseEvent<Void> {
    public PayFinishEvent(Void data) {
        super(data);
    }
}
