package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "map" config section. */
@ConfigManager.ConfigKey("map")
public class MapConfig implements Serializable {
}
