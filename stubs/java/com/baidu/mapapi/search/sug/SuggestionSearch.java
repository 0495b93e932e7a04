// Stand-in for Baidu search SDK: suggests local places whose name or address holds the typed text, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches the typed text against local places, not Baidu's suggestion service; each hit's name,
 * city, area, uid, address and point are copied, and no hits posts RESULT_NOT_FOUND.
 */
public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption o) {
        if (o == null || o.keyword == null) return false;
        List<PoiInfo> found = LocalPlaces.search(o.keyword, Boolean.TRUE.equals(o.cityLimit) ? o.city : null);
        final SuggestionResult r = new SuggestionResult();
        if (found.isEmpty()) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            r.suggestions = new ArrayList<>();
            for (PoiInfo p : found) {
                SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
                s.key = p.name;
                s.city = p.city;
                s.district = p.area;
                s.uid = p.uid;
                s.address = p.address;
                s.pt = p.location;
                r.suggestions.add(s);
            }
        }
        handler.post(() -> {
            if (listener != null) listener.onGetSuggestionResult(r);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
