package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.config2.ConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Per-customer settings ("customer" config section): the text asking leave to record trip audio. */
@ConfigManager.ConfigKey("customer")
public class CustomerConfig implements Serializable {
    @SerializedName("voice_secret")
    public String voiceSecret;
    @SerializedName("sq_fee_rule")
    public String sqFeeRule;
    @SerializedName("baidu_sync_enable")
    public boolean enabled;
}
