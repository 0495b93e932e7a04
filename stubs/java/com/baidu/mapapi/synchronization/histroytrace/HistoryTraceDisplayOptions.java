// Stand-in for Baidu Map synchronization SDK: how a history trace is drawn.
package com.baidu.mapapi.synchronization.histroytrace;

public class HistoryTraceDisplayOptions {
    int routeLineWidth = 10;

    public HistoryTraceDisplayOptions setRouteLineWidth(int w) { routeLineWidth = w; return this; }
}
