/*
 * Read from the "tracking" section named by the ConfigKey annotation. Both switches are false when
 * their keys are absent.
 */
package cn.obbetor.android.client.data.config.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Tracking switches ("tracking" config section). */
@ConfigManager.ConfigKey("tracking")
public class TrackingConfig implements Serializable {
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("force_end_address")
    public boolean forceEndAddress;
}
