/*
 * DialogQueue treats it like a DismissEvent and shows the next dialog.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DialogResumeEvent extends BaseEvent<Boolean> {
    public DialogResumeEvent(Boolean data) {
        super(data);
    }
}
