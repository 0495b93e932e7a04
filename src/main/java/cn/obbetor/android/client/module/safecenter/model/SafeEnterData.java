/*
 * Holds the safety-center entry data that Gson maps from JSON: an icon string, three ordered lists
 * of SafeItem, a boolean status flag and an integer duration. The field initializers give empty
 * defaults, so keys missing from the JSON leave an empty string or an empty list rather than null.
 * equals compares every field, including each list item by item, so two decoded payloads can be
 * checked for the same content.
 */
package cn.obbetor.android.client.module.safecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SafeEnterData implements Serializable {
    @SerializedName("icon")
    public String icon = "";
    @SerializedName("ad_list")
    public List<SafeItem> adList = new ArrayList<>();
    @SerializedName("recommend_list")
    public List<SafeItem> recommendList = new ArrayList<>();
    @SerializedName("police_status")
    public boolean policeStatus;
    @SerializedName("duration")
    public int duration;
    @SerializedName("police_list")
    public List<SafeItem> policeList = new ArrayList<>();

    /**
     * Checks the scalar fields first, then the three list sizes, then the elements in order. The
     * comparison is order-sensitive: lists [a, b] and [b, a] are unequal even though they hold the
     * same items.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        SafeEnterData o = (SafeEnterData) obj;
        if (policeStatus != o.policeStatus || duration != o.duration || !icon.equals(o.icon)) {
            return false;
        }

        // All sizes are compared before any loop runs, so get(i) on the other object's list never
        // goes out of range.
        if (adList.size() != o.adList.size()) {
            return false;
        }
        if (recommendList.size() != o.recommendList.size()) {
            return false;
        }
        if (policeList.size() != o.policeList.size()) {
            return false;
        }
        // Each element is compared with SafeItem.equals, which requires all seven string fields to
        // match.
        for (int i = 0; i < adList.size(); i++) {
            if (!adList.get(i).equals(o.adList.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < recommendList.size(); i++) {
            if (!recommendList.get(i).equals(o.recommendList.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < policeList.size(); i++) {
            if (!policeList.get(i).equals(o.policeList.get(i))) {
                return false;
            }
        }
        return true;
    }
}
