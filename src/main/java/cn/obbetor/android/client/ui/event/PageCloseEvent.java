/*
 * A bus event whose only data is one Boolean value.
 */
package cn.obbetor.android.client.ui.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PageCloseEvent extends BaseEvent<Boolean> {
    public PageCloseEvent(Boolean data) {
        super(data);
    }
}
