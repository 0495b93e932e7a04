/*
 * Serializable place that can be carried between screens; a coordinate equal to 0 means unset,
 * which isNullAddress and isValid rely on. The static POI-type helper and getEType judge the type
 * passed in, not the stored ePointType.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

/** A place the customer picked or searched: name, street address, city and point. */
public class Address implements Serializable {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    private String city;
    private String cityId;
    private String uid;
    /**
     * Defaults to a plain point until a search result sets another type.
     */
    private PoiInfo.POITYPE ePointType = PoiInfo.POITYPE.POINT;
    private long lastUseTime;

    /**
     * A fresh instance; isNullAddress stays true for it until a name, address or coordinate is
     * set.
     */
    public static Address createNullAddress() {
        return new Address();
    }

    /** Bus and subway lines are no places to go to. */
    public static boolean isInvalid(PoiInfo.POITYPE type) {
        return type == PoiInfo.POITYPE.BUS_LINE || type == PoiInfo.POITYPE.SUBWAY_LINE;
    }

    /** A suffix naming the kind of stop, for stations. */
    public String getEType(PoiInfo.POITYPE type) {
        if (type == PoiInfo.POITYPE.BUS_STATION) {
            return "(公交站)";
        } else if (type == PoiInfo.POITYPE.SUBWAY_STATION) {
            return "(地铁站)";
        }
        // Any other type, null included, gives an empty suffix.
        return "";
    }

    public boolean isNullAddress() {
        // Null only when both texts are empty and both coordinates are exactly 0; a place with
        // just a name is not null.
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(address) && latitude == 0 && longitude == 0;
    }

    public boolean isValid() {
        // True only when neither coordinate is exactly 0, so a new instance is never valid.
        return latitude != 0 && longitude != 0;
    }

    public boolean isHistory() {
        // lastUseTime defaults to 0, so only an address given a use time counts as history.
        return lastUseTime > 0;
    }

    public String getDisplayText() {
        // Falls back to the street address when the name is empty, and gives null if both are
        // missing.
        return TextUtils.isEmpty(name) ? address : name;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Maps to the public field address.
     */
    public String getAddressDetail() { return address; }
    public void setAddressDetail(String address) { this.address = address; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityId() { return cityId; }
    public void setCityId(String cityId) { this.cityId = cityId; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public PoiInfo.POITYPE getePointType() { return ePointType; }
    public void setePointType(PoiInfo.POITYPE ePointType) { this.ePointType = ePointType; }
    public long getLastUseTime() { return lastUseTime; }
    public void setLastUseTime(long lastUseTime) { this.lastUseTime = lastUseTime; }
    public double getLat() { return latitude; }
    public double getLng() { return longitude; }

    public LatLng getPoint() {
        // Builds a new Baidu LatLng on each call.
        return new LatLng(latitude, longitude);
    }

    public void setPoint(LatLng point) {
        // A null point is ignored and the old coordinates stay.
        if (point != null) {
            latitude = point.latitude;
            longitude = point.longitude;
        }
    }
}
