// Stand-in for Baidu search SDK (v2): keyword search in a city over the local places, page by page, answered on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {
    public static final int POI_RESULT_TYPE = 0;
    private static final int ERROR_RESULT_NOT_FOUND = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;
    private List<PoiInfo> lastFound = new ArrayList<>();
    /**
     * Fixed at ten per page; the SDK's MKSearch can change this with setPoiPageCapacity.
     */
    private final int pageCapacity = 10;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int poiSearchInCity(String city, String key) {
        lastFound = LocalPlaces.search(key, city);
        return goToPoiPage(0);
    }

    public int goToPoiPage(int index) {
        final MKPoiResult r = new MKPoiResult();
        r.pageIndex = index;
        r.numPages = (lastFound.size() + pageCapacity - 1) / pageCapacity;
        int from = index * pageCapacity;
        if (from < lastFound.size()) {
            r.pois = new ArrayList<>();
            for (PoiInfo p : lastFound.subList(from, Math.min(lastFound.size(), from + pageCapacity))) {
                MKPoiInfo m = new MKPoiInfo();
                m.name = p.name;
                m.address = p.address;
                m.city = p.city;
                m.uid = p.uid;
                m.pt = new GeoPoint((int) (p.location.latitude * 1E6), (int) (p.location.longitude * 1E6));
                r.pois.add(m);
            }
        }
        final int error = r.pois == null ? ERROR_RESULT_NOT_FOUND : 0;
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(r, POI_RESULT_TYPE, error);
        });
        return 0;
    }

    public void destory() {
        listener = null;
    }
}
