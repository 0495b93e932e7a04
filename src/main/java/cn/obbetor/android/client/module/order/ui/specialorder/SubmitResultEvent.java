/*
 * Event whose BaseEvent data is the success flag of a submission; the match id, order id and
 * message are fixed in the constructor and readable as public final fields.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SubmitResultEvent extends BaseEvent<Boolean> {
    public final String matchId;
    public final String orderId;
    public final String message;

    public SubmitResultEvent(Boolean success, String matchId, String orderId, String message) {
        super(success);
        this.matchId = matchId;
        this.orderId = orderId;
        this.message = message;
    }
}
