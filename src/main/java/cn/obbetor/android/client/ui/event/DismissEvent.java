/*
 * On this event, DialogQueue clears its showing dialog and shows the next one.
 */
package cn.obbetor.android.client.ui.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DismissEvent extends BaseEvent<Boolean> {
    public DismissEvent(Boolean data) {
        super(data);
    }
}
