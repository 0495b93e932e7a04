package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The wishes a customer can state for the driver (c.order.get_driver_ask). */
public class DriverAskResponse implements Serializable {
    @SerializedName("items")
    public List<DriverRequireItem> items;
}
