/*
 * Gson-mapped ad block holding either a single image or a list of rotating items, plus two link
 * targets. markShown sets a transient flag that makes isValid false from then on.
 */
package cn.obbetor.android.client.module.ad.model;

import cn.obbetor.android.client.daijia.LoopAdItem;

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
    public List<LoopAdItem> ads;
    @SerializedName("interval")
    public int interval;
    @SerializedName("action_url")
    public String actionUrl;
    @SerializedName("link_url")
    public String linkUrl;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("content")
    public String content;
    /**
     * Transient, so it is never read from JSON and a deserialized copy always starts as false.
     */
    public transient boolean exposed;

    public static void markShown(AdInfo ad) {
        if (ad != null) {
            ad.exposed = true;
        }
    }

    public boolean isValid() {
        // Needs an image URL or at least one loop item, and gives false after markShown whatever
        // the content.
        return !exposed && (imageUrl != null || (ads != null && !ads.isEmpty()));
    }

    public String getLinkUrl() {
        // linkUrl takes precedence, and actionUrl is used only when linkUrl is null; an empty
        // linkUrl still wins.
        return linkUrl != null ? linkUrl : actionUrl;
    }
}
