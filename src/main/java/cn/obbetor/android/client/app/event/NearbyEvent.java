/*
 * Event-bus message with a Boolean payload; nearby info, a distance value and a message are set as
 * public fields afterwards.
 */
package cn.obbetor.android.client.app.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.NearbyInfo;

public class NearbyEvent extends BaseEvent<Boolean> {
    public NearbyEvent(Boolean data) {
        super(data);
    }

    public NearbyInfo nearbyInfo;
    public double timeShowDistance;
    public String message;
}
