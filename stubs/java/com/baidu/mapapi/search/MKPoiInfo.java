// Stand-in for Baidu search SDK (v2): one place found by MKSearch.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
    public String name, address, city, phoneNum, postCode, uid;
    public int ePoiType;
    public GeoPoint pt;
}
