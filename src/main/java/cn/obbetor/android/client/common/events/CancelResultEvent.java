/*
 * Event that carries an Android Intent as its payload.
 */
package cn.obbetor.android.client.common.events;

import android.content.Intent;
import cn.obbetor.android.base.eventbus.BaseEvent;

public class CancelResultEvent extends BaseEvent<Intent> {
    public CancelResultEvent(Intent data) {
        super(data);
    }
}
