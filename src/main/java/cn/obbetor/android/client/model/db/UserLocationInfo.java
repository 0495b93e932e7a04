/*
 * Holds one location sample (latitude, longitude, upload time, order ids) as an ActiveAndroid
 * table row that Gson can also read and write under the same snake_case keys. All four values are
 * kept as strings. create builds a filled row, while the public no-argument constructor is what
 * ActiveAndroid and Gson use to instantiate it.
 */
package cn.obbetor.android.client.model.db;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = "UserLocationInfo")
public class UserLocationInfo extends Model implements Serializable {
    @Column(name = "pos_lat")
    @SerializedName("pos_lat")
    public String posLat;

    @Column(name = "pos_lng")
    @SerializedName("pos_lng")
    public String posLng;

    @Column(name = "upload_time")
    @SerializedName("upload_time")
    public String uploadTime;

    /**
     * Stored under order_ids in both the table and the JSON, but the field holds one string
     * exactly as the caller gives it.
     */
    @Column(name = "order_ids")
    @SerializedName("order_ids")
    public String orderId;

    /**
     * lat and lng are annotated NonNull for callers, while time and orderId may be null and are
     * stored as they are.
     */
    public static UserLocationInfo create(@NonNull String lat, @NonNull String lng, String time, String orderId){
        return new UserLocationInfo(lat,lng,time,orderId);
    }

    public UserLocationInfo(){}

    private UserLocationInfo(String lat,String lng,String time,String orderId){
        this.posLat=lat;
        this.posLng=lng;
        this.uploadTime=time;
        this.orderId=orderId;
    }

    @Override
    public String toString() {
        return "UserLocationInfo{" +
                "posLat='" + posLat + '\'' +
                ", posLng='" + posLng + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
