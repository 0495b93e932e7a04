// Stand-in for Baidu Map synchronization SDK: receives history trace query and render results.
package com.baidu.mapapi.synchronization.histroytrace;

public interface OnHistoryTraceListener {
    void onQueryHistroyTraceData(int statusCode, String message, HistoryTraceData data);

    void onRenderHistroyTrace(int statusCode, String message);
}
