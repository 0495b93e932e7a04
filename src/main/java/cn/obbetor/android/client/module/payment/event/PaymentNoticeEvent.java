/*
 * Untyped event-bus message that wraps any object as its payload.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentNoticeEvent extends BaseEvent {
  public PaymentNoticeEvent(Object data) {
    super(data);
  }
}
