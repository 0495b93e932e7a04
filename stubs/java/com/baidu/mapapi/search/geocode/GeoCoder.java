// Stand-in for Baidu search SDK: reverse geocoding to the nearest local place, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption o) {
        if (o == null || o.location == null) return false;
        final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        r.location = o.location;
        List<PoiInfo> near = LocalPlaces.nearest(o.location, Math.max(1, o.pageSize));
        if (near.isEmpty()) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo p = near.get(0);
            r.address = p.address;
            r.poiList = near;
            // Province receives the city name, and the radius option is ignored, whereas the SDK
            // returns the real province and limits places to the radius.
            r.addressDetail.province = p.city;
            r.addressDetail.city = p.city;
            r.addressDetail.district = p.area;
            r.addressDetail.street = p.address.replace(p.city, "").replace(p.area, "");
        }
        handler.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(r);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
