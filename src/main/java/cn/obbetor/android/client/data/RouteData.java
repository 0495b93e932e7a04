package cn.obbetor.android.client.data;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A driving route's points and the traffic state of each step, as MapViewUtils.extractRouteData gives them. */
public class RouteData {
    private List<LatLng> points;
    private List<Integer> trafficList;

    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> points) { this.points = points; }
    public List<Integer> getTrafficList() { return trafficList; }
    public void setTrafficList(List<Integer> trafficList) { this.trafficList = trafficList; }
}
