package cn.obbetor.android.client.module.order;

import java.io.Serializable;

/** The server's detail of one order, as the order screens and map read it. */
public class OrderDetail implements Serializable {
    public String orderId;
    public String bookingId;
    /** 1: the order was booked for another person. */
    public int type;
    public int state;
    public String driverId;
    public String driverName;
    public String driverPhone;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public String startAddress;
    public String endAddress;

    public double getStartLatitude() {
        return startLat;
    }

    public double getStartLongitude() {
        return startLng;
    }

    public double getEndLatitude() {
        return endLat;
    }

    public double getEndLongitude() {
        return endLng;
    }

    public String getStartAddress() {
        return startAddress;
    }
}
