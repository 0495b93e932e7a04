/*
 * A BaseEvent carrying a WeChat SDK BaseResp as its payload, passed straight to BaseEvent.
 */
package cn.obbetor.android.client.data.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxPayEvent extends BaseEvent<BaseResp> {
    public WxPayEvent(BaseResp data) {
        super(data);
    }
}
