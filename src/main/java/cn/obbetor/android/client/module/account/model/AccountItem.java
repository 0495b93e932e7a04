/*
 * Gson-mapped menu row whose visible and clickable flags are stored as ints that default to 1.
 */
package cn.obbetor.android.client.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One row of the account menu (c.my.account.menu_list). */
public class AccountItem implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("value")
    public String value;
    @SerializedName("icon")
    public String icon;
    @SerializedName("target")
    public String target;
    /**
     * Only exactly 1 counts as true, so 0, 2 or -1 all hide the row. A row without the key keeps
     * the default of 1.
     */
    @SerializedName("visible")
    public int visible = 1;
    @SerializedName("clickable")
    public int clickable = 1;

    public String getTarget() { return target; }
    public boolean isVisible() { return visible == 1; }
    public boolean isClickable() { return clickable == 1; }
}
