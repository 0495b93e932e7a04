// Stand-in for Baidu search SDK (v2): one page of places found by MKSearch.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
    ArrayList<MKPoiInfo> pois;
    int pageIndex, numPages;

    public ArrayList<MKPoiInfo> getAllPoi() { return pois; }
    public int getPageIndex() { return pageIndex; }
    public int getNumPages() { return numPages; }
}
