// Stand-in for Baidu Map synchronization SDK: the points an order's car went through.
package com.baidu.mapapi.synchronization.histroytrace;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class HistoryTraceData {
    List<LatLng> points = new ArrayList<>();

    @Override
    public String toString() {
        return "HistoryTraceData{points=" + points + "}";
    }
}
