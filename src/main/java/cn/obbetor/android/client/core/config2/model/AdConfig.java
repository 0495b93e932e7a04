package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.order.model.ServiceInfo2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The added services and order-view switches ("inc_service" config section). */
@ConfigManager.ConfigKey("inc_service")
public class AdConfig implements Serializable {
    @SerializedName("services")
    public List<ServiceInfo2> services;
    /** Switches of the order views, by view id; flag "1" on, "0" off. */
    @SerializedName("items")
    public List<Item> items;

    public static class Item implements Serializable {
        @SerializedName("flag")
        public String flag;
        public boolean enabled = true;
    }
}
