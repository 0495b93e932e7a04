package cn.obbetor.android.client.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderAd implements Serializable {
    public static final String ORDER_SHOW_BTN = "order_ad_show_btn";
    public static final String ORDER_SHOW_AUTO = "order_ad_show_auto";

    /**
     * ad.id
     */
    @SerializedName("id")
    public String id;

    /**
     * ad.title
     */
    @SerializedName("title")
    public String title;

    /**
     * ad.content
     */
    @SerializedName("content")
    public String content;

    /**
     * ad.img
     */
    @SerializedName("img")
    public String img;

    /**
     * ad.href
     */
    @SerializedName("href")
    public String href;

    /** Opened instead of href when present. */
    @SerializedName("deep_link")
    public String deepLinkUrl;

    /** The ad came from the Jike ad SDK rather than the app's own ad server. */
    public boolean fromJike;

    /**
     * ad.event_type
     */
    @SerializedName("event_type")
    public String eventType;

    /**
     * `order_ad`.`status`
     */
    @SerializedName("status_code")
    public String statusCode;

    /**
     * 是否已显示
     */
    public boolean shown;

    /**
     * 是否已关闭
     */
    public boolean closed = false;
}
