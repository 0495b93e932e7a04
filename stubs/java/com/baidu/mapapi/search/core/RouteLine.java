// Stand-in for Baidu search SDK: a route from start to end made of steps.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
    private List<T> steps;
    private int distance, duration;
    private String title;

    public List<T> getAllStep() { return steps; }
    public void setSteps(List<T> steps) { this.steps = steps; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
