/*
 * Signal-only event whose Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DynamicFeeStateEvent extends BaseEvent<Void> {
    public DynamicFeeStateEvent(Void data) {
        super(data);
    }
}
