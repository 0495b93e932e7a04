package cn.obbetor.android.client.core.config.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A privacy policy version and the notice that announces it. */
public class PrivacyInfo implements Serializable {
    @SerializedName("version")
    public String version;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    @SerializedName("notice")
    public Notice notice;
    public transient boolean read;

    public boolean isValid() {
        return !TextUtils.isEmpty(version) || !TextUtils.isEmpty(content);
    }

    public void markRead() {
        read = true;
    }

    public static class Notice implements Serializable {
        @SerializedName("extra")
        public Extra extra;
    }

    public static class Extra implements Serializable {
        @SerializedName("app_ver")
        public String appVer;
    }
}
