/*
 * Holds a hotline number and an on switch, as Gson reads them.
 */
package cn.obbetor.android.client.core.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The service hotline of a business. */
public class ServiceInfo implements Serializable {
    /**
     * Starts true, so a missing enabled key leaves the hotline on.
     */
    @SerializedName("enabled")
    public boolean enabled = true;
    @SerializedName("service_number")
    public String serviceNumber;

    public boolean isEnabled() { return enabled; }
}
