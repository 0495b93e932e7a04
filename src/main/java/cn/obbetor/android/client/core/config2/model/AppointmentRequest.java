package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

/** Appointment settings of the "appointment" config section. */
@ConfigManager.ConfigKey("appointment")
public class AppointmentRequest extends AppointmentResponse {
}
