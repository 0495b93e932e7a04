package cn.obbetor.android.client.core.config.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Event upload settings ("upload" config section). */
@ConfigManager.ConfigKey("upload")
public class UploadConfig implements Serializable {
    public static final int MAX_BATCH = 50;
    @SerializedName("enabled")
    private boolean enabled = true;
    @SerializedName("batch_limit")
    private int batchLimit = 20;

    /** Batches of more than one and at most MAX_BATCH events go in one upload. */
    public static boolean isBatchSizeAllowed(int size) {
        return size > 1 && size <= MAX_BATCH;
    }

    public boolean isEnabled() { return enabled; }
    public int getBatchLimit() { return batchLimit; }
}
