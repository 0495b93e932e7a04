/*
 * A BaseEvent whose payload is a list of DrawerItem, passed straight to BaseEvent's constructor.
 */
package cn.obbetor.android.client.data.events;

import java.util.List;
import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.daijia.DrawerItem;

public class DataEvent extends BaseEvent<List<DrawerItem>> {
    public DataEvent(List<DrawerItem> data) {
        super(data);
    }
}
