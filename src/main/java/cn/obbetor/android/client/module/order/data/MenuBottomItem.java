/*
 * Adds an id, an action URL and an icon URL, read by Gson from the JSON keys id, url and icon, to
 * a menu item.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.data.config.model.MenuItemData;

import com.google.gson.annotations.SerializedName;

public class MenuBottomItem extends MenuItemData {

    private static final long serialVersionUID = 6174157281422967666L;

    @SerializedName("id")
    public int id;
    @SerializedName("url")
    public String actionUrl;
    @SerializedName("icon")
    public String iconUrl;
}
