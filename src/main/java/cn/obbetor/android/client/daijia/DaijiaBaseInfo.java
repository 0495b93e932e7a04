package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Common part of the order page's entries (nav items, service info): texts, icon and link. */
public class DaijiaBaseInfo implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subtitle;

    @SerializedName("content")
    public String content;

    @SerializedName("icon")
    public String icon;

    @SerializedName("url")
    public String url;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
