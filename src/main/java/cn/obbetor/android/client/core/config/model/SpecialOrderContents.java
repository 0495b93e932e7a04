package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Special-price order settings ("special.order" config section): on/off and the price refresh interval. */
@ConfigManager.ConfigKey("special.order")
public class SpecialOrderContents implements Serializable {
    @SerializedName("disabled")
    private boolean disabled;
    /** Seconds. */
    @SerializedName("interval")
    private int interval = 30;

    public boolean isDisabled() { return disabled; }
    public long getIntervalMillis() { return interval * 1000L; }
}
