/*
 * Setters collect the booking, initArriveTime turns driveTime into an absolute arrival time, and
 * toParams flattens the fields into a request map. initArriveTime must run before toParams,
 * otherwise arriveTime is still null and arrive_time is left out of the request.
 */
package cn.obbetor.android.client.data;

import java.util.Hashtable;

/** The fields of a booking made on the older order screens. */
public class OrderRequest {
    private String phone;
    private String contactPhone;
    private String verifyCode;
    private String address;
    private String driveTime;
    private String driverCount;
    private String arriveTime;
    private double latitude;
    private double longitude;

    public void setPhone(String phone) { this.phone = phone; }
    public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }
    public void setVerifyCode(String verifyCode) { this.verifyCode = verifyCode; }
    public void setAddress(String address) { this.address = address; }
    public void setDriveTime(String driveTime) { this.driveTime = driveTime; }
    public void setDriverCount(String driverCount) { this.driverCount = driverCount; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    /** The arrival time (epoch seconds): now plus driveTime when that is a number of seconds. */
    public void initArriveTime() {
        // Starts at 0, so a driveTime that is null or not a whole number gives an arrival time of
        // now.
        long seconds = 0;
        try {
            seconds = Long.parseLong(driveTime);
        } catch (Exception e) {
            // driveTime is a label, not seconds
        }
        // Integer division drops the milliseconds: with currentTimeMillis 5,000,000 and driveTime
        // "1800", 5,000,000 / 1000 = 5000 and arriveTime becomes "6800".
        arriveTime = String.valueOf(System.currentTimeMillis() / 1000 + seconds);
    }

    /** The request parameters, without method and token. */
    public Hashtable<String, String> toParams() {
        // Hashtable throws NullPointerException on a null value, which is why the string fields go
        // through put.
        Hashtable<String, String> params = new Hashtable<String, String>();
        put(params, "phone", phone);
        put(params, "contact_phone", contactPhone);
        put(params, "address", address);
        put(params, "number", driverCount);
        put(params, "arrive_time", arriveTime);
        // Coordinates are added unconditionally, so unset ones are sent as "0.0".
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        return params;
    }

    /**
     * Null values are skipped, so their keys are simply absent from the request.
     */
    private static void put(Hashtable<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
