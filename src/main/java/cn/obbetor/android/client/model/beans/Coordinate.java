/*
 * Describes one timestamped map point with latitude, longitude and a place name, serializable for
 * Java and mapped by Gson to the JSON keys lat, lng, time and name. compareTo orders instances by
 * time alone, while equalsLatLng and equalsTime compare position or time separately, so trace code
 * can sort points and merge those at the same spot. toLatLng turns a point into the Baidu map
 * LatLng type.
 */
package cn.obbetor.android.client.model.beans;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 轨迹点
 *
 */
public class Coordinate implements Serializable, Comparable<Coordinate> {
    private static final long serialVersionUID = -20200722111309L;

    @SerializedName("lat")
    public double lat; // 纬度
    @SerializedName("lng")
    public double lng; // 经度
    @SerializedName("time")
    public long time;

    @SerializedName("name")
    public String name; // 地址

    public Coordinate() {
        super();
    }

    public Coordinate(double lat, double lng) {
        super();
        this.lat = lat;
        this.lng = lng;
    }

    public Coordinate(double lat, double lng, long time, String pName) {
        super();
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.name = pName;
    }

    public Coordinate(double lat, double lng, String pName) {
        super();
        this.lat = lat;
        this.lng = lng;
        this.name = pName;
    }

    public String getName() {
        // Returns an empty string instead of null, so callers can show or concatenate the name
        // directly.
        return name == null ? "" : name;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }

    public boolean after(@NonNull Coordinate poi){
        // A null argument counts as earlier, so any point is later than an empty history; equal
        // times return false.
        return poi == null || time > poi.time;
    }

    public boolean equalsLatLng(@NonNull Coordinate poi){
        // Uses exact double equality, so points that differ only in the last digit count as
        // different positions.
        return poi!=null && lat==poi.lat && lng==poi.lng ;
    }

    public boolean equalsTime(@NonNull Coordinate poi){
        return poi!=null && time==poi.time ;
    }

    /**
     * 根据 时间 排序
     */
    @Override
    public int compareTo(@NonNull Coordinate his) {
        // Returns -1, 0 or 1 from the sign of the time difference, e.g. times 100 and 40 give 1.
        long dis = time - his.time;
        if (dis == 0) {
            return 0;
        } else if (dis > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        return "Coordinate{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", time=" + time +
                ", name='" + name + '\'' +
                '}';
    }
}
