// Stand-in for Baidu search SDK: details of a place (its sub-places, such as gates and terminals).
package com.baidu.mapapi.search.core;

import java.util.List;

public class PoiDetailInfo {
    List<PoiChildrenInfo> children;

    public List<PoiChildrenInfo> getPoiChildrenInfoList() { return children; }
}
