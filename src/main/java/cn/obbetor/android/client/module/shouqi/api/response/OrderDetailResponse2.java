/*
 * Wraps an order-detail response: Gson maps its "data" object into an OrderData, and the getters
 * read fields from it without failing when that object is missing. The plain getters return "" or
 * 0 when order is null but pass a null field through unchanged. The methods ending in Safe also
 * turn a null field into "". Several methods read the same field (the Alias getters, and each Safe
 * method beside its plain twin), so a change to how one field is read should be made in each of
 * them.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import com.google.gson.annotations.SerializedName;

public class OrderDetailResponse2 extends BaseResponse {

    /**
     * Null when the JSON has no "data" key or it is null; every getter below checks this before
     * reading a field.
     */
    @SerializedName("data")
    public OrderData order;

    /**
     * Returns "" only when order itself is null; an order that lacks orderNo still yields null.
     */
    public String getOrderNo() {
        return order != null ? order.orderNo : "";
    }

    public String getPartnerOrderNo() {
        return order != null ? order.partnerOrderNo : "";
    }

    public int getOrderCurStatus() {
        return order != null ? order.orderCurStatus : 0;
    }

    public String getOrderVersion() {
        return order != null ? order.orderVersion : "";
    }

    /**
     * Reads the same partnerOrderNo field as getPartnerOrderNo, so the two always return the same
     * value.
     */
    public String getPartnerOrderNoAlias() {
        return order != null ? order.partnerOrderNo : "";
    }

    /**
     * Gives 0 both when order is null and when the JSON omits payAmount, since the primitive field
     * then keeps its default; a caller cannot tell these cases apart.
     */
    public double getPayAmount() {
        return order != null ? order.payAmount : 0;
    }

    /**
     * Reads the same field as getPayAmount.
     */
    public double getPayAmountAlias() {
        return order != null ? order.payAmount : 0;
    }

    public String getPayCallBackUrl() {
        return order != null ? order.payCallBackUrl : "";
    }

    public String getPhotoSrc() {
        return order != null ? order.photoSrc : "";
    }

    public String getPrePayUrl() {
        return order != null ? order.prePayUrl : "";
    }

    public String getTips() {
        return order != null ? order.tips : "";
    }

    public String getVehicleColor() {
        return order != null ? order.vehicleColor : "";
    }

    public String getVehiclePic() {
        return order != null ? order.vehiclePic : "";
    }

    /**
     * Reads arrivalTime, which is package-private in OrderData; the access works because OrderData
     * is nested in this class.
     */
    public long getArrivalTime() {
        return order != null ? order.arrivalTime : 0;
    }

    public String getBookingDate() {
        return order != null ? order.bookingDate : "";
    }

    public String getBookingEndAddr() {
        return order != null ? order.bookingEndAddr : "";
    }

    public String getBookingEndPointLa() {
        return order != null ? order.bookingEndPointLa : "";
    }

    public String getBookingEndPointLo() {
        return order != null ? order.bookingEndPointLo : "";
    }


    public String getBookingStartAddr() {
        return order != null ? order.bookingStartAddr : "";
    }

    /**
     * The start and end coordinates are kept as strings as they come from the JSON, not as
     * numbers.
     */
    public String getBookingStartPointLa() {
        return order != null ? order.bookingStartPointLa : "";
    }

    public String getBookingStartPointLo() {
        return order != null ? order.bookingStartPointLo : "";
    }

    public double getCancelFee() {
        return order != null ? order.cancelFee : 0;
    }

    public String getCancelPayCallBackUrl() {
        return order != null ? order.cancelPayCallBackUrl : "";
    }

    public String getCancelUrl() {
        return order != null ? order.cancelUrl : "";
    }

    /**
     * Unlike getVehicleColor, which can return null from a present order, this returns "" both for
     * a null order and for a null vehicleColor.
     */
    public String getVehicleColorSafe() {
        String result = "";
        if (order != null && order.vehicleColor != null) {
            result = order.vehicleColor;
        }

        return result;
    }

    public String getModelNameSafe() {
        String result = "";
        if (order != null && order.modelName != null) {
            result = order.modelName;
        }

        return result;
    }

    public String getLicensePlatesSafe() {
        String result = "";
        if (order != null && order.licensePlates != null) {
            result = order.licensePlates;
        }

        return result;
    }

    public String getVehiclePicSafe() {
        String result = "";
        if (order != null && order.vehiclePic != null) {
            result = order.vehiclePic;
        }

        return result;
    }

    public long getCreateTime() {
        return order != null ? order.createTime : 0;
    }

    public String getDriverId() {
        return order != null ? order.driverId : "";
    }

    public String getModelName() {
        return order != null ? order.modelName : "";
    }

    /**
     * Driver name from the JSON key "name"; "" when order or the name is null.
     */
    public String getNameSafe() {
        String result = "";
        if (order != null && order.driverName != null) {
            result = order.driverName;
        }
        return result;
    }

    /**
     * Driver phone from the JSON key "phone"; "" when order or the phone is null.
     */
    public String getPhoneSafe() {
        String result = "";
        if (order != null && order.driverPhone != null) {
            result = order.driverPhone;
        }
        return result;
    }

    public String getPhotoSrcSafe() {
        String result = "";
        if (order != null && order.photoSrc != null) {
            result = order.photoSrc;
        }
        return result;
    }


    public String getRiderPhone() {
        return order != null ? order.riderPhone : "";
    }

    public String getDriverRate() {
        return order != null ? order.driverRate : "";
    }

    public String getGroupName() {
        return order != null ? order.groupName : "";
    }

    public String getLicensePlates() {
        return order != null ? order.licensePlates : "";
    }

    /**
     * Same field as getOrderCurStatus; both give 0 when order is null.
     */
    public int getOrderCurStatusAlias() {
        return order != null ? order.orderCurStatus : 0;
    }

    /**
     * Inner class for the "data" object. Each SerializedName gives the JSON key, which can differ
     * from the field name: id maps to orderId, name to driverName, phone to driverPhone and isNew
     * to newFlag.
     */
    public class OrderData {

        @SerializedName("id")
        public String orderId;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("partnerOrderNo")
        public String partnerOrderNo;
        @SerializedName("bookingStartAddr")
        public String bookingStartAddr;
        @SerializedName("bookingStartPointLa")
        public String bookingStartPointLa;
        @SerializedName("bookingStartPointLo")
        public String bookingStartPointLo;
        @SerializedName("bookingEndAddr")
        public String bookingEndAddr;
        @SerializedName("bookingEndPointLa")
        public String bookingEndPointLa;
        @SerializedName("bookingEndPointLo")
        public String bookingEndPointLo;
        @SerializedName("edjCityId")
        public String edjCityId;
        @SerializedName("sqyeCityId")
        public String sqyeCityId;
        @SerializedName("cancelFee")
        public double cancelFee;
        @SerializedName("riderPhone")
        public String riderPhone;
        @SerializedName("orderCurStatus")
        public int orderCurStatus;
        @SerializedName("orderType")
        public int orderType;
        @SerializedName("bookingDate")
        public String bookingDate;
        @SerializedName("payAmount")
        public double payAmount;
        @SerializedName("estimatedAmount")
        public String estimatedAmount;
        @SerializedName("payFlag")
        public int payFlag;
        @SerializedName("payWay")
        public int payWay;
        @SerializedName("groupId")
        public String groupId;
        @SerializedName("gpsType")
        public int gpsType;
        @SerializedName("imei")
        public String imei;
        @SerializedName("updateTime")
        public String updateTime;
        @SerializedName("licensePlates")
        public String licensePlates;
        @SerializedName("vehicleColor")
        public String vehicleColor;
        @SerializedName("vehiclePic")
        public String vehiclePic;
        @SerializedName("modelName")
        public String modelName;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("driverId")
        public String driverId;
        @SerializedName("photoSrc")
        public String photoSrc;
        @SerializedName("name")
        public String driverName;
        @SerializedName("phone")
        public String driverPhone;
        @SerializedName("driverRate")
        public String driverRate;
        @SerializedName("groupName")
        public String groupName;

        /**
         * The JSON key is all lower case; Gson matches names exactly, so a camel-case
         * "arrivalTime" key would leave this at 0.
         */
        @SerializedName("arrivaltime")
        long arrivalTime;
        @SerializedName("cancelUrl")
        String cancelUrl;
        @SerializedName("tips")
        String tips;
        @SerializedName("orderVersion")
        String orderVersion;
        @SerializedName("prePayUrl")
        public String prePayUrl;

        @SerializedName("payCallBackUrl")
        public String payCallBackUrl = "";

        @SerializedName("isNew")
        public String newFlag;
        @SerializedName("cancelPayCallBackUrl")
        public String cancelPayCallBackUrl;

    }

}
