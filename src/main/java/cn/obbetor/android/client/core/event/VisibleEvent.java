package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VisibleEvent extends BaseEvent<Boolean> {
    public VisibleEvent(Boolean data) {
        super(data);
    }
}
