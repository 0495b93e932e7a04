/*
 * A BaseEvent that carries a FemaleVisiable object as its payload, passed straight to BaseEvent's
 * constructor.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.FemaleVisiable;

public class FemaleVisibleEvent extends BaseEvent<FemaleVisiable> {
    public FemaleVisibleEvent(FemaleVisiable data) {
        super(data);
    }
}
