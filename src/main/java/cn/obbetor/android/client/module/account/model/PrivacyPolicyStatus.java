package cn.obbetor.android.client.module.account.model;

import cn.obbetor.android.client.core.config.model.PrivacyInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** code 1: the policy changed since the version sent, privacyInfo says what to show. */
public class PrivacyPolicyStatus implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("privacy_info")
    public PrivacyInfo privacyInfo;
}
