/*
 * Subclasses BaseEvent with type Void, so its only possible payload is null.
 */
package cn.obbetor.android.client.feature.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PageEvent extends BaseEvent<Void> {
    public PageEvent(Void data) {
        super(data);
    }
}
