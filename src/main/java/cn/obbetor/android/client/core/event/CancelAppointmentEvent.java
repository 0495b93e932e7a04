/*
 * Signal-only event whose Void payload is always null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CancelAppointmentEvent extends BaseEvent<Void> {
    public CancelAppointmentEvent(Void data) {
        super(data);
    }
}
