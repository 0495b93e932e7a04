package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The home tabs row ("home.tab" config section). */
@ConfigManager.ConfigKey("home.tab")
public class TabConfig implements Serializable {
    @SerializedName("tab_items")
    public List<TabItem> tabItems;

    /** The first tab flagged new, or null. */
    public TabItem getNewTab() {
        if (tabItems != null) {
            for (TabItem item : tabItems) {
                if ("1".equals(item.newFlag)) {
                    return item;
                }
            }
        }
        return null;
    }
}
