package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

/** Appointment settings of the "appointment.later" config section. */
@ConfigManager.ConfigKey("appointment.later")
public class LaterTimeRequest extends AppointmentResponse {
}
