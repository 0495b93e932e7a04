// Stand-in for Baidu search SDK: one page of places found by PoiSearch.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    List<PoiInfo> pois;
    int pageNum, totalPageNum, pageCapacity, totalPoiNum;

    public List<PoiInfo> getAllPoi() { return pois; }
    public int getCurrentPageNum() { return pageNum; }
    public int getTotalPageNum() { return totalPageNum; }
    public int getCurrentPageCapacity() { return pageCapacity; }
    public int getTotalPoiNum() { return totalPoiNum; }
}
