/*
 * Subclasses BaseEvent with a String payload and adds nothing else.
 */
package cn.obbetor.android.client.events.driver.choice;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DriverSelectEvent extends BaseEvent<String> {
    public DriverSelectEvent(String data) {
        super(data);
    }
}
