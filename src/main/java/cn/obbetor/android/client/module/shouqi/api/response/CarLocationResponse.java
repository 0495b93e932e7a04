/*
 * Wraps one vehicle position reply. Each getter reads the data block and substitutes 0, 0.0f or an
 * empty string when it is missing.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import cn.obbetor.android.client.util.AppUtil;

import com.google.gson.annotations.SerializedName;

public class CarLocationResponse extends BaseResponse {

    /**
     * 位置数据
     */
    @SerializedName("data")
    public LocationInfo data;

    /**
     * The heading arrives as a string and is converted with AppUtil.parseFloat only when data
     * exists.
     */
    public float getCarForward() {
        return data != null ? AppUtil.parseFloat(data.carForward) : 0.0f;
    }

    public LocationInfo getLocation() {
        return data;
    }

    public double getLatitude() {
        return data != null ? data.latitude : 0;
    }

    public double getLongitude() {
        return data != null ? data.longitude : 0;
    }

    public String getUpdateTime() {
        return data != null ? data.updateTime : "";
    }

    /**
     * carForward is package-private, so code outside this package can read the heading only
     * through getCarForward.
     */
    public class LocationInfo {

        /**
         * 方向角
         */
        @SerializedName("carForward")
        String carForward;

        /**
         * 纬度
         */
        @SerializedName("latitude")
        public double latitude;

        /**
         * 经度
         */
        @SerializedName("longitude")
        public double longitude;

        /**
         * 更新时间
         */
        @SerializedName("updateTime")
        public String updateTime;
    }
}
