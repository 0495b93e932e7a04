/*
 * Event carrying one Boolean flag; a null value is not ruled out here.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderVisibleEvent extends BaseEvent<Boolean> {
    public OrderVisibleEvent(Boolean data) {
        super(data);
    }
}
