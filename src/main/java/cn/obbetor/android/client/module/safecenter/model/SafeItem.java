/*
 * Holds one safety-center entry as seven Gson-mapped strings, each defaulting to an empty string,
 * with an equals that compares all of them.
 */
package cn.obbetor.android.client.module.safecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SafeItem {
    @SerializedName("key")
    public String key = "";
    @SerializedName("icon")
    public String icon = "";
    @SerializedName("title")
    public String title = "";
    @SerializedName("content")
    public String content = "";
    @SerializedName("status")
    public String status = "";
    @SerializedName("status_text")
    public String statusText = "";
    @SerializedName("url")
    public String url = "";

    /**
     * Two items are equal only when key, icon, title, content, status, statusText and url all
     * match exactly. The match is case-sensitive, and an empty string equals only another empty
     * string.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        SafeItem o = (SafeItem) obj;
        if (!key.equals(o.key) ||
                !icon.equals(o.icon) ||
                !title.equals(o.title) ||
                !content.equals(o.content) ||
                !status.equals(o.status) ||
                !statusText.equals(o.statusText) ||
                !url.equals(o.url)) {
            return false;
        }
        return true;
    }
}
