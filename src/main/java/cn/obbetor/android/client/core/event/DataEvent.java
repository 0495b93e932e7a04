/*
 * Event carrying one DrawerResponse to subscribers.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.daijia.DrawerResponse;

public class DataEvent extends BaseEvent<DrawerResponse> {
    public DataEvent(DrawerResponse data) {
        super(data);
    }
}
