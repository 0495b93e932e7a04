package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "recommend" config section; ConfigManager only caches it. */
@ConfigManager.ConfigKey("recommend")
public class RecommendConfig implements Serializable {
}
