/*
 * Event carrying one AddressInfo2, passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

public class ConfigLoadedEvent extends BaseEvent<AddressInfo2> {
    public ConfigLoadedEvent(AddressInfo2 data) {
        super(data);
    }
}
