package cn.obbetor.android.client.module.ad.model;

import cn.obbetor.android.client.tracking.AdItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** An ad block: the ads to rotate every interval seconds, and where a tap goes. */
public class AdInfo implements Serializable {
    @SerializedName("ad_id")
    public String adId;
    @SerializedName("source")
    public String source;
    @SerializedName("ads")
    public List<AdItem> ads;
    @SerializedName("interval")
    public int interval;
    @SerializedName("action_url")
    public String actionUrl;
    @SerializedName("link_url")
    public String linkUrl;
    public transient boolean exposed;
}
