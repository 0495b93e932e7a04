/*
 * A BaseEvent whose payload is an AddressInfo2; EventBus keeps its latest value under this class.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

public class AddressResolvedEvent extends BaseEvent<AddressInfo2> {
    public AddressResolvedEvent(AddressInfo2 data) {
        super(data);
    }
}
