/*
 * Holds one privacy policy entry as Gson reads it, plus a read mark set only in memory by
 * markRead; isValid accepts the entry when either version or content is non-empty.
 */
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
    public cn.obbetor.android.client.model.beans.Notice notice;
    /**
     * Transient, so Gson and Java serialization both skip it and a restored copy starts unread.
     */
    public transient boolean read;

    public boolean isValid() {
        return !TextUtils.isEmpty(version) || !TextUtils.isEmpty(content);
    }

    public void markRead() {
        read = true;
    }
}
