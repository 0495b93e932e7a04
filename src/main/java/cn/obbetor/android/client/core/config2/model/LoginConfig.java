package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "login" config section; ConfigManager only caches it. */
@ConfigManager.ConfigKey("login")
public class LoginConfig implements Serializable {
}
