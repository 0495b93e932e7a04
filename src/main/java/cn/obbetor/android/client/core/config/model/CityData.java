/*
 * Gson model of per-city settings: feature switches, timing and count values, URLs, and raw JSON
 * strings. Each field is read from the snake_case key named in its @SerializedName. When a key is
 * absent, boolean switches stay false and numbers stay 0, except for the fields that are given
 * defaults here. startConfigData has no @SerializedName; it holds a StartConfigData object that is
 * set through setStartConfigData, next to the raw startConfigJson string.
 */
package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.core.config2.model.StartConfigData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The start configuration of the current city (c.config.init with dynamic=1): switches and intervals. */
public class CityData implements Serializable {
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("ad_enabled")
    private boolean adEnabled;
    @SerializedName("jike_enabled")
    private boolean jikeEnabled;
    @SerializedName("jike_ad_enabled")
    private boolean jikeAdEnabled;
    @SerializedName("jike_splash_enabled")
    private boolean jikeSplashEnabled;
    @SerializedName("jike_sidebar_enabled")
    private boolean jikeSidebarEnabled;
    @SerializedName("jike_init_interval")
    private long jikeInitInterval;
    @SerializedName("spacing")
    private long spacing;
    @SerializedName("loop")
    private int loop;
    @SerializedName("force_close_time")
    private int forceCloseTime;
    /**
     * The default of 5000 holds when the key is absent, since Gson keeps field initializers in a
     * class with a no-argument constructor.
     */
    @SerializedName("http_timeout")
    private int httpTimeout = 5000;
    @SerializedName("media")
    private String media;
    @SerializedName("channel")
    private String channel;
    @SerializedName("schedule_url")
    private String scheduleUrl;
    @SerializedName("show_position_url")
    private String showPositionUrl;
    @SerializedName("location_on")
    private boolean locationOn;
    @SerializedName("allow_apk_download")
    private boolean allowApkDownload;
    @SerializedName("clear_cache_on_logout")
    private boolean clearCacheOnLogout;
    @SerializedName("safe_guide_enabled")
    private boolean safeGuideEnabled;
    /**
     * The JSON keys start_gaode_search and end_gaode_search, not the Java field names, must match
     * the server payload.
     */
    @SerializedName("start_gaode_search")
    private boolean startGaodeSearchOpen;
    @SerializedName("end_gaode_search")
    private boolean endGaodeSearchOpen;
    /**
     * Stays 1 when the key is absent from the payload.
     */
    @SerializedName("max_order_count")
    private int maxOrderCount = 1;
    @SerializedName("frequency")
    private int frequency;
    @SerializedName("locate_channels")
    private String locateChannels;
    /**
     * Both poll values stay 3 when their keys are absent; only pollIntervalSeconds names its unit.
     */
    @SerializedName("pay_poll_interval")
    private int payPollInterval = 3;
    @SerializedName("poll_interval_seconds")
    private int pollIntervalSeconds = 3;
    /**
     * Both this and startConfigJson hold the raw string exactly as Gson reads it; nothing in this
     * class parses either one.
     */
    @SerializedName("tags")
    private String tagsJson;
    @SerializedName("start_config")
    private String startConfigJson;
    private StartConfigData startConfigData;

    public boolean isEnabled() { return enabled; }
    public boolean isAdEnabled() { return adEnabled; }
    public boolean isJikeEnabled() { return jikeEnabled; }
    public boolean isJikeAdEnabled() { return jikeAdEnabled; }
    public boolean isJikeSplashEnabled() { return jikeSplashEnabled; }
    public boolean isJikeSidebarEnabled() { return jikeSidebarEnabled; }
    /** Seconds. */
    public long getJikeInitInterval() { return jikeInitInterval; }
    public long getSpacing() { return spacing; }
    public int getLoop() { return loop; }
    public int getForceCloseTime() { return forceCloseTime; }
    /** Milliseconds. */
    public int getHttpTimeout() { return httpTimeout; }
    public String getMedia() { return media; }
    public String getChannel() { return channel; }
    public String getScheduleUrl() { return scheduleUrl; }
    public String getShowPositionUrl() { return showPositionUrl; }
    public boolean isLocationOn() { return locationOn; }
    public boolean allowApkDownload() { return allowApkDownload; }
    public boolean isClearCacheOnLogout() { return clearCacheOnLogout; }
    public boolean isSafeGuideEnabled() { return safeGuideEnabled; }
    public boolean isStartGaodeSearchOpen() { return startGaodeSearchOpen; }
    public boolean isEndGaodeSearchOpen() { return endGaodeSearchOpen; }
    public int getMaxOrderCount() { return maxOrderCount; }
    public int getFrequency() { return frequency; }
    public String getLocateChannels() { return locateChannels; }
    public int getPayPollInterval() { return payPollInterval; }
    public int getPollIntervalSeconds() { return pollIntervalSeconds; }
    public String getTagsJson() { return tagsJson; }
    public String getStartConfigJson() { return startConfigJson; }
    public StartConfigData getStartConfigData() { return startConfigData; }
    public void setStartConfigData(StartConfigData startConfigData) { this.startConfigData = startConfigData; }
}
