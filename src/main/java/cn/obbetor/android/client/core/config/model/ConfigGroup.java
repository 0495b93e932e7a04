/*
 * Gson model of one group: its type, title, link, event type and image, a visibility flag, and a
 * list of ConfigItem entries.
 */
package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.data.config.model.ConfigItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A home tab: its title and the businesses under it. */
public class ConfigGroup implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
    @SerializedName("event_type")
    public String eventType;
    @SerializedName("image_url")
    public String imageUrl;
    /**
     * Stays 1 when the key is absent; every other field stays null.
     */
    @SerializedName("visible")
    public int visible = 1;
    @SerializedName("items")
    public List<ConfigItem> items;
}
