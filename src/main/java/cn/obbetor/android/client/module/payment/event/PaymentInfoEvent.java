/*
 * Event-bus message whose payload is a PayChannel value, with a code string that stays null until
 * setCode is called.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.payment.PayChannel;

public class PaymentInfoEvent extends BaseEvent<PayChannel> {
  String code;

  public PaymentInfoEvent(PayChannel payChannel) {
    super(payChannel);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }
}
