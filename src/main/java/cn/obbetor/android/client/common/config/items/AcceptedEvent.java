package cn.obbetor.android.client.common.config.items;

/** Request key for the cancel reasons and tip of an order in this state. */
public class AcceptedEvent extends ReasonInfo {
}
