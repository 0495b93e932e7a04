/*
 * Event-bus signal with a Void payload; only null fits.
 */
package cn.obbetor.android.client.biz.home.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VoiceSecretEvent extends BaseEvent<Void> {
    public VoiceSecretEvent(Void data) {
        super(data);
    }
}
