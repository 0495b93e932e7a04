/*
 * A BaseEvent whose Void payload can only be null.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class UiEvent extends BaseEvent<Void> {
    public UiEvent(Void data) {
        super(data);
    }
}
