/*
 * Maps the dynamic section's nested notice_config object onto NoticeConfig.
 */
package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Settings that change often ("dynamic" config section). */
@ConfigManager.ConfigKey("dynamic")
public class DynamicConfig implements Serializable {
    /**
     * Null when notice_config is absent.
     */
    @SerializedName("notice_config")
    public NoticeConfig noticeConfig;
}
