// Stand-in for Baidu search SDK: one step of a route (distance in metres, duration in seconds, way points).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
    protected int distance, duration;
    protected List<LatLng> wayPoints;

    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public List<LatLng> getWayPoints() { return wayPoints; }
    public void setWayPoints(List<LatLng> wayPoints) { this.wayPoints = wayPoints; }
}
