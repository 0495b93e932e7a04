/*
 * Gson-mapped menu entry holding a name, subtitle, icon URL and click URL behind read-only
 * getters.
 */
package cn.obbetor.android.client.module.account.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of the side menu's account area (membership levels, recommendation). */
public class AccountEntry implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("click_url")
    private String clickUrl;

    public String getName() { return name; }
    public String getSubtitle() { return subtitle; }
    public String getIconUrl() { return iconUrl; }
    public String getClickUrl() { return clickUrl; }

    /**
     * An entry is valid if it has either a name or an icon URL, so an icon alone is enough. A
     * subtitle or click URL on its own does not make it valid, and an all-null entry is invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) || !TextUtils.isEmpty(iconUrl);
    }
}
