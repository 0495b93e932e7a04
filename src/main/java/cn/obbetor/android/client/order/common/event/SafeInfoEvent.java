/*
 * An event whose payload is an UpdateSafeInfo, handed unchanged to the base event's constructor.
 */
package cn.obbetor.android.client.order.common.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;

public class SafeInfoEvent extends BaseEvent<UpdateSafeInfo> {
    public SafeInfoEvent(UpdateSafeInfo data) {
        super(data);
    }
}
