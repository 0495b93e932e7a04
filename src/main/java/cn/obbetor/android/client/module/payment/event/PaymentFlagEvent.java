/*
 * Event-bus message that pairs a pay-channel string payload with an on/off flag, set at
 * construction and changeable later.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentFlagEvent extends BaseEvent<String> {

  boolean enabled;

  public PaymentFlagEvent(String payChannel, boolean enabled) {
    super(payChannel);
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
