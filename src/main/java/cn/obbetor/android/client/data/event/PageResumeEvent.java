/*
 * A BaseEvent whose Void payload can only be null.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PageResumeEvent extends BaseEvent<Void> {
    public PageResumeEvent(Void data) {
        super(data);
    }
}
