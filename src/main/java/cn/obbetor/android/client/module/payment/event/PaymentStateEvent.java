/*
 * Event-bus message with a pay-channel string payload, plus confirmation, status and retry-count
 * fields that are set after construction.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.payment.PayChannel;

public class PaymentStateEvent extends BaseEvent<String> {

  /**
   * Until the matching setters run, these are false, PayChannel.Unknown and zero; the constructor
   * sets none of them.
   */
  boolean confirmed;
  PayChannel status = PayChannel.Unknown;
  int retryCount;

  public PaymentStateEvent(String payChannel) {
    super(payChannel);

  }

  public void setConfirmed(boolean confirmed) {
    this.confirmed = confirmed;
  }

  public PayChannel getStatus() {
    return status;
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public void setStatus(PayChannel status) {
    this.status = status;
  }


  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }
}
