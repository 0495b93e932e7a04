package cn.obbetor.android.client.module.account.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RealNameVerifiedEvent extends BaseEvent<Void> {
    public RealNameVerifiedEvent(Void data) {
        super(data);
    }
}
