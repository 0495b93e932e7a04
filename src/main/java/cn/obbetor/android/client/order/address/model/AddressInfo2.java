/*
 * Holds one address as a point with its texts and city. Gson fills it from JSON, and several
 * fields accept alternate keys. The factory methods fill it in code and stamp the creation time.
 * The static checks tell whether a coordinate pair is usable and whether it lies inside a rough
 * latitude and longitude box. The instance methods compare, copy and label addresses. sourceType
 * and state record where the address came from and whether the user set it by hand.
 */
package cn.obbetor.android.client.order.address.model;

import android.text.TextUtils;

import cn.obbetor.android.client.map.search.model.PoiChild;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** An address: a point with its name, street address and city, as located, searched or picked. */
public class AddressInfo2 implements Serializable {
    // private: AppGlobals.gson (debugAddressStorage) stores every non-private field, statics too
    private static final int SOURCE_MY_LOCATION = 1;
    private static final int SOURCE_HISTORY = 2;
    /**
     * isManual compares state only against this value, so any other state, including 0 on a new
     * instance, reads as not manual.
     */
    private static final int STATE_MANUAL = 1;
    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes; isStale is true once updateTime is older than this.
     */
    private static final long STALE_MILLIS = 5 * 60 * 1000L;

    @SerializedName("id")
    public String id;
    @SerializedName("uid")
    public String uid;
    /**
     * Gson reads the latitude from "lat" or "latitude"; if both keys are present, the last one in
     * the JSON is the one kept.
     */
    @SerializedName(value = "lat", alternate = {"latitude"})
    public double latitude;
    @SerializedName(value = "lng", alternate = {"longitude"})
    public double longitude;
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    @SerializedName("detail")
    public String detail;
    @SerializedName(value = "city_id", alternate = {"cityId"})
    public String cityId;
    /**
     * The city name can arrive under "city_name", "cityName" or "city"; all three land in this
     * field.
     */
    @SerializedName(value = "city_name", alternate = {"cityName", "city"})
    public String cityName;
    @SerializedName("poi_from")
    public String poiFrom;
    @SerializedName("type")
    public int type;
    /** Where it came from: SOURCE_MY_LOCATION (the device's location), SOURCE_HISTORY, 3 for a search result. */
    public int sourceType;
    /** STATE_MANUAL when the user set it by dragging the map; negative while locating failed. */
    public int state;
    /**
     * Epoch milliseconds stamped by newInstance and the factories built on it; createEmpty and
     * Gson leave it 0 unless the JSON carries updateTime, so such an address is stale from the
     * start.
     */
    public long updateTime;
    /**
     * selected, direction, radius, locType and speed are not copied by copyFrom, so they keep
     * their own values there.
     */
    public boolean selected;
    public float direction;
    public float radius;
    public int locType;
    public float speed;
    public List<PoiChild> children;

    public static AddressInfo2 newInstance() {
        AddressInfo2 info = new AddressInfo2();
        info.updateTime = System.currentTimeMillis();
        return info;
    }

    /**
     * Unlike newInstance, this leaves updateTime at 0, so isStale is true at once.
     */
    public static AddressInfo2 createEmpty() {
        return new AddressInfo2();
    }

    public static AddressInfo2 newCurrentLocation() {
        AddressInfo2 info = newInstance();
        info.sourceType = SOURCE_MY_LOCATION;
        return info;
    }

    /**
     * sourceType stays 0, so the result is neither isMyLocation nor isHistory.
     */
    public static AddressInfo2 of(double latitude, double longitude) {
        AddressInfo2 info = newInstance();
        info.latitude = latitude;
        info.longitude = longitude;
        return info;
    }

    /**
     * The name is set to the city name, so isEmpty is false and getDisplayAddress shows the city;
     * the coordinates stay 0, so isValid is false.
     */
    public static AddressInfo2 fromCity(String cityId, String cityName) {
        AddressInfo2 info = newInstance();
        info.cityId = cityId;
        info.cityName = cityName;
        info.name = cityName;
        return info;
    }

    /**
     * A 0 on either axis counts as unset, the default of a new instance, so (0, 120) is invalid
     * just like (0, 0).
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        return latitude != 0 && longitude != 0 && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }

    /** The service area is mainland China and its neighbourhood. */
    public static boolean isInServiceArea(double latitude, double longitude) {
        // For example (39.9, 116.4) is valid and inside 3.8 to 53.6 latitude and 73.5 to 135.1
        // longitude, so it passes; (40.7, -74.0) fails on longitude.
        return isValidLocation(latitude, longitude) && latitude > 3.8 && latitude < 53.6 && longitude > 73.5 && longitude < 135.1;
    }

    /** Bus and subway lines are no places to be picked up at. */
    public static boolean isExcludedType(Object poiType) {
        // A null type becomes the text "null", so it is never excluded.
        String t = String.valueOf(poiType);
        return "BUS_LINE".equals(t) || "SUBWAY_LINE".equals(t);
    }

    /**
     * The result depends only on the argument: a bracketed bus-station or subway-station label,
     * and "" for any other type, null included.
     */
    public String getTypeSuffix(Object poiType) {
        String t = String.valueOf(poiType);
        if ("BUS_STATION".equals(t)) {
            return "(公交站)";
        } else if ("SUBWAY_STATION".equals(t)) {
            return "(地铁站)";
        }
        return "";
    }

    public boolean isValid() {
        return isValidLocation(latitude, longitude);
    }

    /**
     * True only when both texts are null or ""; the coordinates are ignored, so a located point
     * without texts counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(address);
    }

    public boolean isNameEmpty() {
        return TextUtils.isEmpty(name);
    }

    public boolean isMyLocation() {
        return sourceType == SOURCE_MY_LOCATION;
    }

    /** Picked before (from the address history). */
    public boolean isHistory() {
        return sourceType == SOURCE_HISTORY;
    }

    public boolean isManual() {
        return state == STATE_MANUAL;
    }

    public void setManual() {
        state = STATE_MANUAL;
    }

    /**
     * Compared with the device clock, so a clock moved backwards can make an old address look
     * fresh for a while.
     */
    public boolean isStale() {
        return System.currentTimeMillis() - updateTime > STALE_MILLIS;
    }

    /**
     * The texts must match exactly, and TextUtils.equals treats two nulls as equal. Each
     * coordinate may differ by less than 1e-5 degrees, about a metre of latitude.
     */
    public boolean isSameAddress(AddressInfo2 other) {
        return other != null && TextUtils.equals(name, other.name) && TextUtils.equals(address, other.address)
                && Math.abs(latitude - other.latitude) < 1e-5 && Math.abs(longitude - other.longitude) < 1e-5;
    }

    /**
     * o must not be null. The children list is shared rather than duplicated, because only the
     * reference is assigned.
     */
    public void copyFrom(AddressInfo2 o) {
        id = o.id; uid = o.uid; latitude = o.latitude; longitude = o.longitude; name = o.name; address = o.address;
        detail = o.detail; cityId = o.cityId; cityName = o.cityName; poiFrom = o.poiFrom; type = o.type;
        sourceType = o.sourceType; state = o.state; updateTime = o.updateTime; children = o.children;
    }

    /**
     * The raw stored coordinates go into the LatLng with no conversion.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getId() { return id; }
    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getDetail() { return detail; }
    public String getCityId() { return cityId; }
    public String getCityName() { return cityName; }

    /** The name, or the street address when there is no name. */
    public String getDisplayAddress() {
        return TextUtils.isEmpty(name) ? address : name;
    }

    @Override
    public String toString() {
        return "AddressInfo2{" + name + ", " + address + ", " + cityName + ", " + latitude + "," + longitude + "}";
    }
}
