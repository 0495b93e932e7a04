package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RequireChangedEvent extends BaseEvent<Void> {
    public RequireChangedEvent(Void data) {
        super(data);
    }
}
