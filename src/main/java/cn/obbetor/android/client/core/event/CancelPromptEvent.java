/*
 * Event carrying one Boolean flag, which may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CancelPromptEvent extends BaseEvent<Boolean> {
    public CancelPromptEvent(Boolean data) {
        super(data);
    }
}
