/*
 * Maps the service section onto public fields: an on switch, the hotline, a channel, two coupon
 * page links and the added service items.
 */
package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import cn.obbetor.android.client.data.beans.ServiceItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Service settings: the hotline, coupon pages, and the added services an order can take. */
@ConfigManager.ConfigKey("service")
public class ServiceConfig implements Serializable {
    /**
     * False when absent, so the service counts as off unless the config sets it.
     */
    @SerializedName("enabled")
    public boolean enabled;
    /**
     * Gson fills this from phone, service_phone or hotline; if several appear, the last one in the
     * JSON wins.
     */
    @SerializedName(value = "phone", alternate = {"service_phone", "hotline"})
    public String phone;
    @SerializedName("channel")
    public String channel;
    @SerializedName("buy_coupon_url")
    public String buyCouponUrl;
    @SerializedName("coupon_rule_url")
    public String couponRuleUrl;
    @SerializedName("items")
    public List<ServiceItem> items;

    /**
     * Returns the raw flag with no further check.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
