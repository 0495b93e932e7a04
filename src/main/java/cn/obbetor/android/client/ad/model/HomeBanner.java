package cn.obbetor.android.client.ad.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

/**
 * The ConfigManager.ConfigKey annotation links this class to the key "home.banner".
 */
@ConfigManager.ConfigKey("home.banner")
public class HomeBanner {

    @SerializedName("content")
    public String content;

    @SerializedName("web_url")
    public String webUrl;

    @SerializedName("priority")
    public String priority;

    /**
     * Not annotated, so the data does not set it directly. resetToDefault sets it to
     * AdSource.getDefault(), and callers can set it with setSourceType.
     */
    private AdSource sourceType;

    public AdSource getSourceType() {
        return sourceType;
    }

    /**
     * Puts every field back to an empty string and sets the source to the default, so callers do
     * not have to check for null.
     */
    public void resetToDefault() {
        content = "";
        webUrl = "";
        priority = "";
        sourceType = AdSource.getDefault();
    }

    public void setSourceType(AdSource sourceType) {
        this.sourceType = sourceType;
    }
}
