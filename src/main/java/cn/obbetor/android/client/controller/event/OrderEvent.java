/*
 * A BaseEvent that carries a WeChat open SDK BaseResp response object as its payload.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class OrderEvent extends BaseEvent<BaseResp> {
    public OrderEvent(BaseResp data) {
        super(data);
    }
}
