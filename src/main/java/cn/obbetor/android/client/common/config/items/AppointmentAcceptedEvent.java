package cn.obbetor.android.client.common.config.items;

import cn.obbetor.android.client.config2.ConfigManager;

/** The cancel reasons and tip of an order in this state, from the server config. */
@ConfigManager.ConfigKey("cancel.reason.appointment")
public class AppointmentAcceptedEvent extends ReasonInfo {
}
