package cn.obbetor.android.client.biz.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class FirstPageEvent extends BaseEvent<String> {
    public FirstPageEvent(String data) {
        super(data);
    }
}
