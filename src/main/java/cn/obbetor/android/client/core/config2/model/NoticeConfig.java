/*
 * Pairs an on/off flag with the notice it governs, both read by Gson.
 */
package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.model.beans.Notice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A notice to show before ordering. */
public class NoticeConfig implements Serializable {
    /**
     * False when the key is missing.
     */
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("notice")
    public Notice notice;
}
