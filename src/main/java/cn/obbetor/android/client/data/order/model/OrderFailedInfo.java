package cn.obbetor.android.client.data.order.model;

import java.io.Serializable;

/** An order that found no driver: its start and end, to draw the route again. */
public class OrderFailedInfo implements Serializable {
    public String startCity;
    public String startAddress;
    public String startDetail;
    public double startLat;
    public double startLng;
    public String endAddress;
    public String endDetail;
    public double endLat;
    public double endLng;
}
