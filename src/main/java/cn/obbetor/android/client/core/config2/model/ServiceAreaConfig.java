package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "service_area" config section; ConfigManager only caches it. */
@ConfigManager.ConfigKey("service_area")
public class ServiceAreaConfig implements Serializable {
}
