// Stand-in for Baidu search SDK: one place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name, uid, address, province, city, area, phoneNum, postCode, street_id;
    public POITYPE type = POITYPE.POINT;
    public LatLng location;
    public PoiDetailInfo poiDetailInfo;

    public String getName() { return name; }
    public String getUid() { return uid; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public POITYPE getType() { return type; }
    public LatLng getLocation() { return location; }
    public PoiDetailInfo getPoiDetailInfo() { return poiDetailInfo; }

    public enum POITYPE {
        POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE;

        public int getInt() {
            return ordinal();
        }
    }
}
