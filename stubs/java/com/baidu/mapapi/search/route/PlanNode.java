// Stand-in for Baidu search SDK: a start or end of a route plan.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    LatLng location;

    public static PlanNode withLocation(LatLng location) {
        PlanNode n = new PlanNode();
        n.location = location;
        return n;
    }

    public LatLng getLocation() { return location; }
}
