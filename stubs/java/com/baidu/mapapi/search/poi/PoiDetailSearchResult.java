// Stand-in for Baidu search SDK: the details of places searched by uid.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiDetailSearchResult extends SearchResult {
    List<PoiDetailInfo> infos;

    public List<PoiDetailInfo> getPoiDetailInfoList() { return infos; }
}
