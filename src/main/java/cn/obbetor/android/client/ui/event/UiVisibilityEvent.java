/*
 * A bus event carrying one Boolean value and no other data.
 */
package cn.obbetor.android.client.ui.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class UiVisibilityEvent extends BaseEvent<Boolean> {
    public UiVisibilityEvent(Boolean data) {
        super(data);
    }
}
