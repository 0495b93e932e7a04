package cn.obbetor.android.client.data.config.model;

import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of a home tab group: a business the customer can order, with its page and views. */
public class ConfigItem implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("badge")
    public String badge = "";
    @SerializedName("business")
    public String business;
    @SerializedName("source")
    public String source;
    @SerializedName("booking_type")
    public String bookingType;
    @SerializedName("url")
    public String url;
    @SerializedName("action_url")
    public String actionUrl;
    @SerializedName("action_target")
    public String actionTarget;
    @SerializedName("h5_url")
    public String h5Url;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("alert")
    public String alert;
    /** The key of the built-in item this one takes its address from. */
    @SerializedName("key_id")
    public String keyId;
    @SerializedName("address")
    public AddressInfo2 address;
    @SerializedName("ui_view")
    public UiView uiView;

    public ConfigItem() {
    }

    public ConfigItem(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.actionUrl = url;
    }

    /** The item an order-config entry was made from (same id and business). */
    public ConfigItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        id = item.id;
        name = item.name;
        source = item.source;
        bookingType = item.bookingType;
        business = item.business;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigItem && id == ((ConfigItem) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
