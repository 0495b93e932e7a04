/*
 * Subclasses BaseEvent with a boxed Integer payload, which may be null.
 */
package cn.obbetor.android.client.home.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AddressFailedEvent extends BaseEvent<Integer> {
    public AddressFailedEvent(Integer data) {
        super(data);
    }
}
