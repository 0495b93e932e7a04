/*
 * Carries an Integer; PriceApiImpl posts one with the reason passed to request.
 */
package cn.obbetor.android.client.home.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class StatusEvent extends BaseEvent<Integer> {
    public StatusEvent(Integer data) {
        super(data);
    }
}
