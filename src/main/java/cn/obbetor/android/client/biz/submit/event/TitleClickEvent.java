package cn.obbetor.android.client.biz.submit.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TitleClickEvent extends BaseEvent<Integer> {
    public TitleClickEvent(Integer data) {
        super(data);
    }
}
