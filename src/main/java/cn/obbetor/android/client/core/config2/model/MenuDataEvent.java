package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.module.order.data.MenuBottomItem;

import java.util.List;

/** The entries of the bottom menu, from the "menu.bottom" array of the app config. */
@ConfigManager.ConfigKey(value = "menu.bottom", isArray = true)
public class MenuDataEvent {
    @ConfigManager.JsonField
    public List<MenuBottomItem> items;
}
