package cn.obbetor.android.client.data.config.model;

import cn.obbetor.android.client.model.beans.homeViews.UiView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of a home tab group: a business the customer can order, with its page and views. */
public class ConfigItem implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("badge")
    public String badge = "";
    @SerializedName("business")
    public String business;
    @SerializedName("source")
    public String source;
    @SerializedName("booking_type")
    public String bookingType;
    @SerializedName("url")
    public String url;
    @SerializedName("action_url")
    public String actionUrl;
    @SerializedName("action_target")
    public String actionTarget;
    @SerializedName("h5_url")
    public String h5Url;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("alert")
    public String alert;
    @SerializedName("ui_view")
    public UiView uiView;
}
