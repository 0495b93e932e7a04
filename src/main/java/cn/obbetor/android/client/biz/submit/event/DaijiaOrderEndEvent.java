package cn.obbetor.android.client.biz.submit.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class DaijiaOrderEndEvent extends BaseEvent<Void> {
    public DaijiaOrderEndEvent(Void data) {
        super(data);
    }
}
