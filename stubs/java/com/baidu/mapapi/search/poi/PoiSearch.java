// Stand-in for Baidu search SDK: keyword search in a city over the local places, answered on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a local place list, not Baidu's online service, and posts one page of hits to the
 * listener on the main thread; a page past the last hit gives RESULT_NOT_FOUND.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption o) {
        if (o == null || o.keyword == null) return false;
        List<PoiInfo> found = LocalPlaces.search(o.keyword, o.cityLimit ? o.city : null);
        final PoiResult r = new PoiResult();
        int cap = Math.max(1, o.pageCapacity), from = o.pageNum * cap;
        r.totalPoiNum = found.size();
        r.totalPageNum = (found.size() + cap - 1) / cap;
        r.pageNum = o.pageNum;
        if (from >= found.size()) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.pois = new ArrayList<>(found.subList(from, Math.min(found.size(), from + cap)));
            r.pageCapacity = r.pois.size();
        }
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(r);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
