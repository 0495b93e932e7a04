/*
 * A bus event carrying one Boolean value and nothing else.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DialogStateEvent extends BaseEvent<Boolean> {
    public DialogStateEvent(Boolean data) {
        super(data);
    }
}
