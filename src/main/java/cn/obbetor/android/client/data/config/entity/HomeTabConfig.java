package cn.obbetor.android.client.data.config.entity;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.data.config.model.ConfigItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The businesses of the home tab bar ("home.tab.items" config section). */
@ConfigManager.ConfigKey("home.tab.items")
public class HomeTabConfig implements Serializable {
    @SerializedName("items")
    public List<ConfigItem> items;
}
