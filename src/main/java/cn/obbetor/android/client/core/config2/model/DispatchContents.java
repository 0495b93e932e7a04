/*
 * Holds the dispatch section's single rotating calling tip, filled by Gson and read through
 * getCallingTip.
 */
package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.model.beans.LoopContent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Texts shown while an order is dispatched ("dispatch.contents" config section). */
@ConfigManager.ConfigKey("dispatch.contents")
public class DispatchContents implements Serializable {
    @SerializedName("calling_tip")
    private LoopContent callingTip;

    /**
     * Returns null when the section has no calling_tip key.
     */
    public LoopContent getCallingTip() { return callingTip; }
}
