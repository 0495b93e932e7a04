/*
 * Event-bus message whose payload is a pay-channel string, with a status and message that are set
 * after construction and read by listeners.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.payment.PayChannel;

public class PaymentDetailEvent extends BaseEvent<String> {

  /**
   * Defaults are PayChannel.Unknown and empty text, so the getters return non-null values even if
   * the setters never run.
   */
  PayChannel status = PayChannel.Unknown;
  String message = "";

  public PaymentDetailEvent(String payChannel) {
    super(payChannel);
  }

  public void setStatus(PayChannel status) {
    this.status = status;
  }

  public PayChannel getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
