/*
 * Signal-only event whose Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DismissRequireDialogEvent extends BaseEvent<Void> {
    public DismissRequireDialogEvent(Void data) {
        super(data);
    }
}
