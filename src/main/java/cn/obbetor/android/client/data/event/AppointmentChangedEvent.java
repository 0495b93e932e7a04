/*
 * A BaseEvent with a Void payload, so its data is only ever null.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AppointmentChangedEvent extends BaseEvent<Void> {
    public AppointmentChangedEvent(Void data) {
        super(data);
    }
}
