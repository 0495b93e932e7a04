/*
 * Adds a show flag to the fields of DaijiaBaseInfo and gives the type value equality over isShow,
 * title, icon and url, with a matching hash.
 */
package cn.obbetor.android.client.daijia;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * desc : data class for server api sos info
 */
public class DaijiaServiceInfo extends DaijiaBaseInfo {

    @SerializedName("is_show")
    public boolean isShow;

    @Override
    public boolean equals(@Nullable Object o) {
        // A non-null argument is compared field by field with String.equals; a null argument is
        // left to DaijiaBaseInfo.equals.
        if (o != null) {
            if (!(o instanceof DaijiaServiceInfo)) return false;
            DaijiaServiceInfo item = (DaijiaServiceInfo) o;
            return item.isShow == this.isShow && item.title.equals(this.title) && item.icon.equals(this.icon) && item.url.equals(url);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isShow, title, icon, url);
    }

    @Override
    public String toString() {
        return "DaijiaServiceInfo{" +
                "isShow=" + isShow +
                '}';
    }


}
