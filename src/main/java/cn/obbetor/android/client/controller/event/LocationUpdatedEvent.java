/*
 * A BaseEvent whose payload is an AddressInfo2; EventBus keeps its latest value under this class,
 * apart from AddressResolvedEvent.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

public class LocationUpdatedEvent extends BaseEvent<AddressInfo2> {
    public LocationUpdatedEvent(AddressInfo2 data) {
        super(data);
    }
}
