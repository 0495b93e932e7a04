package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "price" config section; ConfigManager only caches it. */
@ConfigManager.ConfigKey("price")
public class PriceConfig implements Serializable {
}
