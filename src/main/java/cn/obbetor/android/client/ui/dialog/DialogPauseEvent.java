/*
 * A bus event with one Boolean data value and no other content.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DialogPauseEvent extends BaseEvent<Boolean> {
    public DialogPauseEvent(Boolean data) {
        super(data);
    }
}
