/*
 * A bus event carrying one Boolean value; subscribers act on its type.
 */
package cn.obbetor.android.client.ui.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class MyTaskChangedEvent extends BaseEvent<Boolean> {
    public MyTaskChangedEvent(Boolean data) {
        super(data);
    }
}
