/*
 * Gson-mapped model; prices come as strings, and promotion is a nested object holding only a
 * label.
 */
package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A wish the customer can state for the driver, with its price. */
public class DriverRequireItem implements Serializable {
    @SerializedName("key")
    public String key;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("link_url")
    public String linkUrl;
    @SerializedName("price")
    public String price;
    @SerializedName("original_price")
    public String originalPrice;
    @SerializedName("promotion")
    public Promotion promotion;
    @SerializedName("driver_id")
    public String driverId;
    /**
     * No SerializedName, so Gson maps it by the field name "selected"; as an int it is 0 when the
     * key is absent.
     */
    public int selected;

    /**
     * Static nested so Gson can build it and it serializes without an outer instance.
     */
    public static class Promotion implements Serializable {
        @SerializedName("label")
        public String label;
    }
}
