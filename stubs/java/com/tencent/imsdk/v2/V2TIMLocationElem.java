// Stand-in for Tencent IM SDK: a position sent in a message.
package com.tencent.imsdk.v2;

public class V2TIMLocationElem {
    private String desc;
    private double longitude, latitude;

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
}
