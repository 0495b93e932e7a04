/*
 * Trace point of lat, lng and a long timestamp parsed from a string.
 */
package cn.obbetor.android.client.module.park.data.response;

import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;

public class ParkTrace {

    public double lat;

    public double lng;

    public long timeStamp;

    public ParkTrace(double lat,double lng,String timeStamp){
         this.lat = lat;
         this.lng = lng;
         // BigDecimal accepts exponent forms, so "1.5E12" becomes "1500000000000" before
         // parseLong; a fractional value such as "1.5" still throws NumberFormatException.
         this.timeStamp = Long.parseLong(new BigDecimal(timeStamp).toPlainString());
    }

    public LatLng getLatLng(){
        return new LatLng(lat,lng);
    }
}
