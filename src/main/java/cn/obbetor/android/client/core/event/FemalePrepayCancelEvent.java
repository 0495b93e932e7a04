/*
 * Signal-only event whose Void payload can only be null.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class FemalePrepayCancelEvent extends BaseEvent<Void> {
    public FemalePrepayCancelEvent(Void data) {
        super(data);
    }
}
