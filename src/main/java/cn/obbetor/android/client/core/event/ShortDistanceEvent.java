/*
 * Signal-only event; its Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ShortDistanceEvent extends BaseEvent<Void> {
    public ShortDistanceEvent(Void data) {
        super(data);
    }
}
