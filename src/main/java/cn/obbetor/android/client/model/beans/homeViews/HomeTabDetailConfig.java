/*
 * Serializable, Gson-mapped settings for one home tab. Each field is filled from the JSON key
 * named in its SerializedName annotation, and ui_views nests a UiView object.
 */
package cn.obbetor.android.client.model.beans.homeViews;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 标题详细配置
 */
public class HomeTabDetailConfig implements Serializable {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("alert")
    public String alert;
    @SerializedName("img")
    public String img;
    /**
     * Read as an int, so a missing enable key leaves it at 0.
     */
    @SerializedName("enable")
    public int enable;
    @SerializedName("ui_views")
    public UiView uiViews;
    @SerializedName("source")
    public String source;
    @SerializedName("uri")
    public String uri;
    @SerializedName("channel")
    public String channel;
}
