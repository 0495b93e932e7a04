/*
 * An event carrying one AddressInfo2, the order address model, as its payload, handed unchanged to
 * the base event.
 */
package cn.obbetor.android.client.order.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

public class AddressResultEvent extends BaseEvent<AddressInfo2> {
    public AddressResultEvent(AddressInfo2 data) {
        super(data);
    }
}
