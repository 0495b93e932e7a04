package cn.obbetor.android.client.data.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An added service an order can take (e.g. a subsidy); selected is "true"/"1" when chosen. */
public class ServiceItem implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("source")
    public String source;
    @SerializedName("booking_type")
    public String bookingType;
    @SerializedName("selected")
    public String selected;
    public boolean defaultSelected;
}
