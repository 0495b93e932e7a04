package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "tip" config section. */
@ConfigManager.ConfigKey("tip")
public class TipConfig implements Serializable {
}
