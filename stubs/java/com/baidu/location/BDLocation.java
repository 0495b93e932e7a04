// Stand-in for Baidu Location SDK: one position fix with its type, city (name and code) and address.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude, longitude;
    private int locType = TypeNetWorkLocation;
    private String city, cityCode, addrStr, time;
    private float radius = 30f;

    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public int getLocType() { return locType; }
    public void setLocType(int v) { locType = v; }
    public String getCity() { return city; }
    public void setCity(String v) { city = v; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String v) { cityCode = v; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String v) { addrStr = v; }
    public float getRadius() { return radius; }
    public void setRadius(float v) { radius = v; }
    public String getTime() { return time; }
    public void setTime(String v) { time = v; }
}
