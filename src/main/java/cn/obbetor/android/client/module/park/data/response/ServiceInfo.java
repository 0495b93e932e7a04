/*
 * Response with four Service entries, park, take, rePark and reParkTake, plus a total fee. Service
 * reuses many OrderData field names with some different types: mileage is a double, keyCode an
 * int, and keyLat and keyLng are strings. Values therefore cannot be copied across without
 * conversion.
 */
package cn.obbetor.android.client.module.park.data.response;

import com.baidu.mapapi.model.LatLng;

/**
 * 服务详情
 */
public class ServiceInfo extends MsgResponse {

    /**
     * Each of the four entries stays null when its key is absent from the JSON, so check before
     * reading.
     */
    public Service park;

    public Service take;

    public Service rePark;

    public Service reParkTake;

    public double totalFee;

    public static class Service {

        public String  id;

        public String  serviceId;

        public int type;

        public int status;

        public String  userPhone;

        public String carNo;

        public String  createTime;

        public String  updateTime;

        public String  driverName;

        public String carAddress;

        public double carLocationLat;

        public double carLocationLng;

        public int     takeTimes;

        public double  fee;

        public double  feeTimeout;

        public double  feePark;

        public int clientType;

        public String  reportTime;

        public String  remark;

        public int lastOrder;

        public double mileage;

        public String  dashboardUrl;

        public String  enterParkTime;

        public String  leaveParkTime;

        public int     keyCode;

        /**
         * Held as strings, unlike the double car coordinates, so they must be parsed before
         * building a LatLng.
         */
        public String  keyLat;

        public String  keyLng;

        public String  keyAddress;

        public int serverPointId;

        public String  submitKeyTime;

        public String dispatchTime;

        public String drivingTime;

        public String arrivedTime;

        public String payTime;

        public String parkChargeStandard;

        public String   takeCarCode;

        /**
         * Builds the LatLng from the car coordinates only; the key coordinates have no getter
         * here.
         */
        public LatLng getCarLatLng() {
            return new LatLng(carLocationLat, carLocationLng);
        }

        public String driverWorkNo;

    }
}
