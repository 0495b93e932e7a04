package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "home_ad" config section; ConfigManager only caches it. */
@ConfigManager.ConfigKey("home_ad")
public class HomeAdConfig implements Serializable {
}
