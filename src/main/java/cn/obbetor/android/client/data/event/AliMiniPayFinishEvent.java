/*
 * A BaseEvent whose Void payload can only be null, so it carries no data.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AliMiniPayFinishEvent extends BaseEvent<Void> {
    public AliMiniPayFinishEvent(Void data) {
        super(data);
    }
}
