/*
 * A bus event whose data names a DialogType, such as UPGRADE_DIALOG.
 */
package cn.obbetor.android.client.ui.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ShowDialogEvent extends BaseEvent<DialogType> {
    public ShowDialogEvent(DialogType data) {
        super(data);
    }
}
