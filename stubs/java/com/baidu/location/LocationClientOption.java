// Stand-in for Baidu Location SDK: the settings of a LocationClient (coordinates, interval, address, mode).
package com.baidu.location;

public class LocationClientOption {
    /**
     * LocationClient reads only scanSpan; unlike the SDK, the coordinate type, GPS, address and
     * mode settings never change a fix.
     */
    String coorType = "gcj02", prodName;
    int scanSpan;
    boolean openGps, needAddress;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setProdName(String prodName) { this.prodName = prodName; }
    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }
}
