/*
 * Holds one driver's position read from JSON, with distance, seconds to arrive and bearing, and
 * turns the seconds into whole minutes, display text or a Baidu map LatLng.
 */
package cn.obbetor.android.client.module.shouqi.data;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverLocation implements Serializable {
    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    /**
     * 距离
     */
    @SerializedName("distance")
    public int distance;

    /**
     * 需要多少秒到达
     */
    @SerializedName("duration")
    public int duration;

    /**
     * 朝向角度
     */
    @SerializedName("bearing")
    public float bearing;

    public int getDuration() {
        return duration;
    }

    /**
     * Floors to whole minutes and then adds one, so 0 to 59 seconds gives 1 and 60 gives 2.
     */
    public int getDurationMinutes() {
        return ((duration / 60) + 1);
    }

    /**
     * Uses the same rounded-up minutes: 3540 seconds gives 60, shown as 1小时0分钟, and 3600 gives 61,
     * shown as 1小时1分钟.
     */
    public String formatDuration() {
        long min = (duration / 60) + 1;
        if (min < 60) {
            return String.format("%d分钟", min);
        } else {
            long hours = min / 60;
            min %= 60;
            return String.format("%d小时%d分钟", hours, min);
        }
    }

    /**
     * LatLng takes latitude first, the reverse of the field order here.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
