package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "activity" config section. */
@ConfigManager.ConfigKey("activity")
public class ActivityConfig implements Serializable {
}
