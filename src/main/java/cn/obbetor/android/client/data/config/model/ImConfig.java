package cn.obbetor.android.client.data.config.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Chat settings ("im" config section): common phrases on or off, and how many a user may save. */
@ConfigManager.ConfigKey("im")
public class ImConfig implements Serializable {
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("common_words_limit")
    public int commonWordsLimit = 10;

    public boolean isEnabled() {
        return enabled;
    }

    public Integer getSetting() {
        return commonWordsLimit;
    }
}
