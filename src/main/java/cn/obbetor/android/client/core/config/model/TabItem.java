package cn.obbetor.android.client.core.config.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A home tab: id, title, page, and "1" when shown as new. */
public class TabItem implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
    @SerializedName("new_flag")
    public String newFlag;
}
