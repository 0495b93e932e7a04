// Stand-in for Baidu search SDK: a sub-place of a place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiChildrenInfo {
    String name, showName, uid;
    LatLng location;

    public String getName() { return name; }
    public String getShowName() { return showName; }
    public String getUid() { return uid; }
    public LatLng getLocation() { return location; }
}
