/*
 * Point model extending BaseActivityInfo with coordinates, fees, descriptive texts and a feeJson
 * string. Location getters wrap lat/lng and parkLat/parkLng as Baidu LatLng. The wait-time and
 * length getters each parse feeJson afresh and fall back to 0 on bad JSON. Equality uses only the
 * int id.
 */
package cn.obbetor.android.client.module.park.data.response;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Point extends BaseActivityInfo {

    public String type;

    public double lat;

    public double lng;

    public double fee;

    public String feeDesc;
    
    public String createTime;

    public String publicImgUrl;

    public String status;

    public String name;

    public int id;

    public String updateTime;

    public String tips;

    public String desc;

    public String location;

    public String keyAddress;

    public String serviceTime;

    public String hotArea;

    public String parkLocation;

    public double parkLat;

    public double parkLng;

    public double keyLat;

    public double keyLng;

    public String parkEndTime;

    public String takeEndTime;

    /**
     * JSON text read by getFreeWaitTime, getMaxWaitTime and getIncludeLength; it is parsed only
     * when those getters run.
     */
    public String feeJson;

    public boolean isClicked;

    public double distance;

    /** 等待费 最大时长+免费时长*/
    public int getTotalFreeWaitTime() {
        // Parses feeJson twice, once per getter; freeWaitTime 10 and maxWaitTime 20 give 30, and a
        // missing key adds 0.
        return getFreeWaitTime() + getMaxWaitTime();
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public LatLng getParkLatLng() {
        return new LatLng(parkLat, parkLng);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Point)){
            return false;
        }
        Point point = (Point)obj;
        // Only id matters, so two Points with the same id are equal regardless of coordinates or
        // fees.
        return this.id == point.id;
    }

    public String getFeeDesc() {
        // Null or empty feeDesc gives an empty string; otherwise it is wrapped in parentheses, so
        // "x" becomes "(x)".
        return TextUtils.isEmpty(feeDesc) ? "" : "(" + feeDesc + ")";
    }

    /**
     * 免费等待时间
     */
    public int getFreeWaitTime() {
        try {
            // Malformed JSON is caught and gives 0; optInt also gives 0 for a missing or
            // non-numeric key.
            JSONObject object = new JSONObject(feeJson);
            return object.optInt("freeWaitTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 最大等待时间
     */
    public int getMaxWaitTime() {
        try {
            // Same parsing and fallbacks as getFreeWaitTime, reading maxWaitTime.
            JSONObject object = new JSONObject(feeJson);
            return object.optInt("maxWaitTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 起步公里数
     */
    public int getIncludeLength() {
        try {
            JSONObject object = new JSONObject(feeJson);
            // Same parsing and fallbacks, reading includeLength.
            return object.optInt("includeLength");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
