package cn.obbetor.android.client.net.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An added service offered near the pick-up point. */
public class IncServiceItem implements Serializable {
    @SerializedName("service_id")
    public String serviceId;
    @SerializedName("service_name")
    public String serviceName;
    public boolean checked;
}
