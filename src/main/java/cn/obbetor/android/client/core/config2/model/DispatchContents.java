package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Texts shown while an order is dispatched ("dispatch.contents" config section). */
@ConfigManager.ConfigKey("dispatch.contents")
public class DispatchContents implements Serializable {
    @SerializedName("calling_tip")
    private String callingTip;

    public String getCallingTip() { return callingTip; }
}
