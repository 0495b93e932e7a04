/*
 * A Void-data event that makes DialogQueue move on to the next dialog.
 */
package cn.obbetor.android.client.ui.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NextDialogEvent extends BaseEvent<Void> {
    public NextDialogEvent(Void data) {
        super(data);
    }
}
