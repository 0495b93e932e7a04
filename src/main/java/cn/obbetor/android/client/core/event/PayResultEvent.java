/*
 * Event wrapping a BaseResp, the response type of the com.tencent.mm.opensdk library, as its
 * payload.
 */
package cn.obbetor.android.client.core.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResultEvent extends BaseEvent<BaseResp> {
    public PayResultEvent(BaseResp data) {
        super(data);
    }
}
