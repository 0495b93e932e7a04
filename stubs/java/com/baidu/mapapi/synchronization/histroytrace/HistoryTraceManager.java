// Stand-in for Baidu Map synchronization SDK: there is no trace service, so a query answers "no data"; renderHistoryTrace draws the points of the data given as a line.
package com.baidu.mapapi.synchronization.histroytrace;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;

/**
 * Each query posts STATUS_NO_DATA and null data on the main thread; renderHistoryTrace draws only
 * data with two or more points, reporting at once.
 */
public class HistoryTraceManager {
    public static final int STATUS_NO_DATA = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnHistoryTraceListener listener;

    public void setOnHistoryTraceListener(OnHistoryTraceListener listener) {
        this.listener = listener;
    }

    public void queryHistoryTraceData(HistoryTraceQueryOptions options) {
        handler.post(() -> {
            if (listener != null) listener.onQueryHistroyTraceData(STATUS_NO_DATA, "no history trace for order " + options.orderId, null);
        });
    }

    public void renderHistoryTrace(BaiduMap map, HistoryTraceData data, HistoryTraceDisplayOptions options, int padding) {
        boolean drawn = data != null && data.points.size() > 1;
        if (drawn) {
            HistoryTraceDisplayOptions o = options == null ? new HistoryTraceDisplayOptions() : options;
            map.addOverlay(new PolylineOptions().points(data.points).width(o.routeLineWidth).color(0xff3385ff));
        }
        if (listener != null) listener.onRenderHistroyTrace(drawn ? 0 : STATUS_NO_DATA, drawn ? "success" : "no trace points");
    }

    public void release() {
        listener = null;
    }
}
