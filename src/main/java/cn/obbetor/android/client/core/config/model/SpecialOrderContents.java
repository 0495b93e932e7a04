/*
 * Holds the special-order section as Gson reads it under its config key: a disabled switch, a
 * refresh interval in seconds, and twelve rotating tips, one top tip and one calling tip for each
 * of six order kinds. Callers read everything through getters, and getIntervalMillis is the only
 * value the class converts.
 */
package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.model.beans.LoopContent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Special-price order settings ("special.order" config section): on/off and the price refresh interval. */
@ConfigManager.ConfigKey("special.order")
public class SpecialOrderContents implements Serializable {
    /**
     * Stays false when the key is missing, so the feature is on by default.
     */
    @SerializedName("disabled")
    private boolean disabled;
    /** Seconds. */
    @SerializedName("interval")
    private int interval = 30;

    public boolean isDisabled() { return disabled; }
    /**
     * Multiplying by the long 1000L makes the product a long, so large second counts cannot
     * overflow int; the default 30 gives 30000, and zero or negative values pass through
     * unchanged.
     */
    public long getIntervalMillis() { return interval * 1000L; }

    /** Rotating tips by order kind: top tips above the order panel, calling tips while a driver is sought. */
    @SerializedName("default_top_tip")
    private LoopContent defaultTopTip;
    /**
     * Any tip whose key is absent stays null, and its getter returns that null.
     */
    @SerializedName("default_calling_tip")
    private LoopContent defaultCallingTip;
    @SerializedName("single_top_tip")
    private LoopContent singleTopTip;
    @SerializedName("single_calling_tip")
    private LoopContent singleCallingTip;
    @SerializedName("multi_top_tip")
    private LoopContent multiTopTip;
    @SerializedName("multi_calling_tip")
    private LoopContent multiCallingTip;
    @SerializedName("remote_top_tip")
    private LoopContent remoteTopTip;
    @SerializedName("remote_calling_tip")
    private LoopContent remoteCallingTip;
    @SerializedName("special_price_top_tip")
    private LoopContent specialPriceTopTip;
    @SerializedName("special_price_calling_tip")
    private LoopContent specialPriceCallingTip;
    @SerializedName("channel_top_tip")
    private LoopContent channelTopTip;
    @SerializedName("channel_calling_tip")
    private LoopContent channelCallingTip;
    /**
     * Each getter returns its own field as it is, with no fallback to the default tips.
     */
    public LoopContent getDefaultTopTip() { return defaultTopTip; }
    public LoopContent getDefaultCallingTip() { return defaultCallingTip; }
    public LoopContent getSingleTopTip() { return singleTopTip; }
    public LoopContent getSingleCallingTip() { return singleCallingTip; }
    public LoopContent getMultiTopTip() { return multiTopTip; }
    public LoopContent getMultiCallingTip() { return multiCallingTip; }
    public LoopContent getRemoteTopTip() { return remoteTopTip; }
    public LoopContent getRemoteCallingTip() { return remoteCallingTip; }
    public LoopContent getSpecialPriceTopTip() { return specialPriceTopTip; }
    public LoopContent getSpecialPriceCallingTip() { return specialPriceCallingTip; }
    public LoopContent getChannelTopTip() { return channelTopTip; }
    public LoopContent getChannelCallingTip() { return channelCallingTip; }
}
