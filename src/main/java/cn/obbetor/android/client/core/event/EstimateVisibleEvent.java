/*
 * Event carrying a Boolean flag, which may be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class EstimateVisibleEvent extends BaseEvent<Boolean> {
    public EstimateVisibleEvent(Boolean data) {
        super(data);
    }
}
