/*
 * Subclasses BaseEvent with type Void, so its only possible payload is null.
 */
package cn.obbetor.android.client.home.driver.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DriverBackgroundEvent extends BaseEvent<Void> {
    public DriverBackgroundEvent(Void data) {
        super(data);
    }
}
