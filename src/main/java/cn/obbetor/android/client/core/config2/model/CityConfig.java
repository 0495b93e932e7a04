package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.model.beans.MenuItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** City settings ("city" config section): the side menu entries. */
@ConfigManager.ConfigKey("city")
public class CityConfig implements Serializable {
    @SerializedName("menu_items")
    public List<MenuItem> menuItems;
}
