/*
 * Subclasses BaseEvent with a boxed Boolean payload, which may be null.
 */
package cn.obbetor.android.client.feature.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DrawerEvent extends BaseEvent<Boolean> {
    public DrawerEvent(Boolean data) {
        super(data);
    }
}
