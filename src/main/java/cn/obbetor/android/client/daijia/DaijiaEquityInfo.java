/*
 * Holds an equity item's title, icon, background icon and interval as mapped by Gson, and defines
 * value equality over those four fields; DaijiaOrderFeeInfo extends it, so fee objects inherit
 * this equality and hash code.
 */
package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DaijiaEquityInfo implements Serializable {

    private static final long SERIAL_VERSION_UID = -20200722111302L;
    private static final long serialVersionUID = SERIAL_VERSION_UID;

    @SerializedName("title")
    public String title = "";

    @SerializedName("icon")
    public String icon = "";

    @SerializedName("background_icon")
    public String bgIcon = "";

    @SerializedName("interval")
    public int interval;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public int getInterval() {
        return interval;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DaijiaEquityInfo)) {
            return false;
        }
        DaijiaEquityInfo that = (DaijiaEquityInfo) o;

        // Compares the string fields first by reference and then by String.equals; because the
        // type check is instanceof, a subclass instance is also compared by these four fields
        // alone.
        return this == o ||
                ((title == that.title && icon == that.icon && bgIcon == that.bgIcon && interval == that.interval)
                        || (title.equals(that.title) && icon.equals(that.icon)
                        && bgIcon.equals(that.bgIcon) && interval == that.interval));
    }

    @Override
    public int hashCode() {
        // Null-safe over the same four fields equals uses, combined with the multiplier 31, so
        // equal objects hash alike.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (bgIcon != null ? bgIcon.hashCode() : 0);
        result = 31 * result + interval;
        return result;
    }

    @Override
    public String toString() {
        return "DaijiaEquityInfo{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", bgUrl='" + bgIcon + '\'' +
                ", interval=" + interval +
                '}';
    }

    public String getBgIcon() {
        return bgIcon;
    }
}
