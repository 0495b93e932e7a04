/*
 * Signal-only event with a Void payload that can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderRefreshEvent2 extends BaseEvent<Void> {
    public OrderRefreshEvent2(Void data) {
        super(data);
    }
}
