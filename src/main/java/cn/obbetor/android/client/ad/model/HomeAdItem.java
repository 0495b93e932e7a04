package cn.obbetor.android.client.ad.model;

import cn.obbetor.android.client.config.AppGlobals;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One home-page ad. The start, end and creation timestamps are in seconds. The last time each id
 * was shown is saved in preferences, so it is remembered across restarts. isDisplayable combines
 * the time window with a waiting period of getDays() days after the last showing. recordShown and
 * getLastShownTime read and write that saved time, keyed by the ad id.
 */
public class HomeAdItem implements Serializable, Cloneable {
    public final static String CLICK_TIP_TYPE = "home_ad_click_tip";
    public final static String CLICK_BTN_TYPE = "home_ad_click_btn";
    public static final String DISCOVERY_CLICK_TYPE = "home_discovery_click_btn";
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public List<String> content;
    @SerializedName("img")
    public String img;
    @SerializedName("img1")
    public String secondImg;
    @SerializedName("href")
    public String href;
    @SerializedName("days")
    public int days;
    @SerializedName("create_timestamp")
    public long createTimestamp;
    @SerializedName("start_timestamp")
    public long startTimestamp;
    @SerializedName("end_timestamp")
    public long endTimestamp;

    @SerializedName("event_type")
    public String eventType;

    /**
     * 广告是否已经显示过
     */
    public static boolean contains(String id) {
        // True once recordShown has saved a time for this id. An id that was never recorded reads
        // 0.
        return getLastShownTime(id) > 0;
    }

    public boolean isDisplayable() {
        // In seconds, to match the timestamps from the server and the time saved by recordShown.
        long current_timestamp = System.currentTimeMillis() / 1000;
        long lastShownTime = HomeAdItem.getLastShownTime(id);
        // An ad that was never shown has a last time of 0, so the gap is all of now and it passes
        // whenever it is in its window. With the default of 5 days, the gap must be more than
        // 432,000 seconds.
        return current_timestamp >= startTimestamp && current_timestamp < endTimestamp && (current_timestamp - lastShownTime) > getDays() * 24 * 3600;
    }

    public int getDays() {
        // Zero or a negative number becomes 5 and is saved back to the field.
        if (days <= 0) {
            days = 5;
        }
        return days;
    }

    public String pickContent() {
        if (content != null && content.size() > 0) {
            // Math.random() is in [0,1), so the index is between 0 and size-1. With 3 entries, 0.9
            // gives index 2.
            int pickIndex = (int) (content.size() * Math.random());
            return content.get(pickIndex);
        } else {
            return "";
        }
    }

    @Override
    protected Object clone() {
        try {
            HomeAdItem homeAdItem = (HomeAdItem) super.clone();
            // The copy gets its own content list, even when the original had none, so changing one
            // item's lines leaves the other alone.
            homeAdItem.content = new ArrayList<>();
            if (this.content != null) {
                homeAdItem.content.addAll(this.content);
            }
            return homeAdItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否在有效时间内
     */
    public boolean isInWindow() {
        long current_timestamp = System.currentTimeMillis() / 1000;
        // The start is included and the end is not. An item whose start equals its end is never in
        // the window.
        return current_timestamp >= startTimestamp && current_timestamp < endTimestamp;
    }

    public static void recordShown(String id, String place) {
        long timestamp = System.currentTimeMillis() / 1000;
        // The time is saved in seconds under the ad id. commit writes it straight away, before the
        // method returns. The place argument is not stored.
        AppGlobals.homeAdClickPrefs.edit().putLong(id, timestamp).commit();
    }

    public static long getLastShownTime(String id) {
        return AppGlobals.homeAdClickPrefs.getLong(id, 0L);
    }
}
