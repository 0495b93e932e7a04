/*
 * Plain Gson-mapped strings for the order banner; the class holds no logic, so any choice among
 * its image and link fields is made by its readers.
 */
package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The side menu's order banner ("order" config section). */
@ConfigManager.ConfigKey("order")
public class OrderConfig implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("tag")
    public String tag;
    @SerializedName("html_text")
    public String htmlText;
    @SerializedName("pic_url")
    public String picUrl;
    /**
     * pic_url and image_url map to separate fields, and either may be null on its own.
     */
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("link")
    public String link;
    @SerializedName("url")
    public String url;
    /**
     * Kept apart from url; nothing here fills one from the other.
     */
    @SerializedName("default_url")
    public String defaultUrl;
}
