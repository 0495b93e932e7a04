/*
 * Event whose payload is a PageConfigResponse; the constructor only passes it on to BaseEvent
 * unchanged in type.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.entity.PageConfigResponse;

public class PageConfigEvent extends BaseEvent<PageConfigResponse> {
    public PageConfigEvent(PageConfigResponse data) {
        super(data);
    }
}
