/*
 * Response model with a person's name, phone, ID card, work number, driving age and time strings,
 * plus lat and lng that getDriverLatLng wraps as a Baidu LatLng.
 */
package cn.obbetor.android.client.module.park.data.response;

import com.baidu.mapapi.model.LatLng;

public class DriverInfo extends MsgResponse {

    public String id;

    public int    status;

    public String updateTime;

    public String createTime;

    public String name;

    public String phone;

    public String idCard;

    public String workNo;

    public double lat;

    public double lng;

    public String serverTimes;

    public String pushId;

    public int    drivingAge;

    public String serverPoint;

    public String lastTouchTime;

    public String avatar;

    public String firstDrivingDate;

    public String lastInPark;

    /**
     * Builds a fresh LatLng on each call, so it reflects the current lat and lng.
     */
    public LatLng getDriverLatLng() {
        return new LatLng(lat, lng);
    }
}
