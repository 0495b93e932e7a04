// Stand-in for Baidu search SDK: a driving route with its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    public static class DrivingStep extends RouteStep {
        private int[] trafficList;

        public int[] getTrafficList() { return trafficList; }
        public void setTrafficList(int[] trafficList) { this.trafficList = trafficList; }
    }
}
