package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import java.io.Serializable;

/** The "share" config section. */
@ConfigManager.ConfigKey("share")
public class ShareConfig implements Serializable {
    /** The share texts and links, as a JSON object text. */
    @com.google.gson.annotations.SerializedName("json")
    public String json;
}
