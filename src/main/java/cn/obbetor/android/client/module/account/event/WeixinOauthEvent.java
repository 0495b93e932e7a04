/*
 * Event-bus event whose Integer payload is passed unchanged to BaseEvent.
 */
package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class WeixinOauthEvent extends BaseEvent<Integer> {
    public WeixinOauthEvent(Integer data) {
        super(data);
    }
}
