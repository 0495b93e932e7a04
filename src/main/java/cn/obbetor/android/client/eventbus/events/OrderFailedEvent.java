/*
 * Subclasses BaseEvent to carry an SQSubmitAddressModel as its payload, adding no fields or logic
 * of its own.
 */
package cn.obbetor.android.client.eventbus.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.order.data.SQSubmitAddressModel;

public class OrderFailedEvent extends BaseEvent<SQSubmitAddressModel> {
    public OrderFailedEvent(SQSubmitAddressModel data) {
        super(data);
    }
}
