package cn.obbetor.android.client.daijia;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * desc : data class for server api nav info
 */
public class DaijiaNavInfo extends DaijiaBaseInfo {

    /**
     * Defaults to 1, so an item stays clickable unless the server sends another value.
     */
    @SerializedName("clickable")
    public int clickable = 1;

    @SerializedName("extra")
    public JsonObject extra;

    public int iconRes;

    public int unReadCount;


    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Only the exact value 1 counts as clickable.
     */
    public boolean isClickable() {
        return clickable == 1;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Compares title, icon, url, iconRes, extra and clickable. unReadCount is not compared, so a
     * change to the unread count alone keeps two items equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {

        if (o instanceof DaijiaNavInfo) {
            DaijiaNavInfo that = (DaijiaNavInfo) o;

            // extras are compared by their JSON text
            boolean isSameExtra = extra == that.extra
                    || (extra != null && that.extra != null && extra.toString().equals(that.extra.toString()));

            // title, icon and url are dereferenced here and must be non-null on this object.
            return title.equals(that.title) && icon.equals(that.icon)
                    && url.equals(that.url) && iconRes == that.iconRes && isSameExtra && clickable == that.clickable;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(extra, clickable, iconRes, getUnReadCount());
    }

    @Override
    public String toString() {
        return "DaijiaNavInfo{" +
                "extra=" + extra +
                ", clickable=" + clickable +
                ", iconRes=" + iconRes +
                ", unReadCount=" + unReadCount +
                '}';
    }
}
