package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Common part of the order page's entries (nav items, service info): title, icon and link. */
public class DaijiaBaseInfo implements Serializable {

    @SerializedName("title")
    public String title;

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
