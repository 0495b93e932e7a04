package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

/** Appointment settings of the "appointment.other" config section. */
@ConfigManager.ConfigKey("appointment.other")
public class OtherTimeRequest extends AppointmentResponse {
}
