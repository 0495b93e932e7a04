/*
 * A BaseEvent with a Void payload that can only be null.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CouponReloadEvent extends BaseEvent<Void> {
    public CouponReloadEvent(Void data) {
        super(data);
    }
}
