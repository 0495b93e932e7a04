/*
 * Carries one order's full record from the API as a single OrderDetail object under data. Every
 * field is public and also has a plain getter and setter that read or write it directly, with no
 * checks or conversion. Gson fills the fields by the JSON keys on their annotations, and several
 * keys differ from the field names. No field has an initial value, so missing keys leave numbers
 * at 0 and strings at null.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import com.google.gson.annotations.SerializedName;

public class OrderDetailResponse extends BaseResponse {

    @SerializedName("data")
    public OrderDetail data;

    /**
     * Returns null when the reply has no data block; no empty default object is built.
     */
    public OrderDetail getOrder() {
        return data;
    }

    /**
     * A non-static inner class, so creating one in code requires an OrderDetailResponse instance,
     * as in response.new OrderDetail().
     */
    public class OrderDetail {

        /**
         * Returns the raw integer from the "orderType" key; nothing in this class maps it to named
         * values.
         */
        public int getOrderType() {
            return orderType;
        }

        public String getPartnerOrderNo() {
            return partnerOrderNo;
        }

        /**
         * The amount is a double taken as sent, with no rounding or currency formatting applied
         * here.
         */
        public double getPayAmount() {
            return payAmount;
        }

        public int getPayFlag() {
            return payFlag;
        }

        public int getPayWay() {
            return payWay;
        }

        public String getPhotoSrc() {
            return photoSrc;
        }

        public String getRiderPhone() {
            return riderPhone;
        }

        /**
         * This city id and the one from getEdjCityId are separate fields filled from separate
         * keys; neither is derived from the other.
         */
        public int getSqyeCityId() {
            return sqyeCityId;
        }


        /**
         * Returns the number exactly as parsed from "updateTime", with no unit conversion.
         */
        public long getUpdateTime() {
            return updateTime;
        }

        public String getVehicleColor() {
            return vehicleColor;
        }

        public String getVehiclePic() {
            return vehiclePic;
        }

        /**
         * Declared apart from the other fields but mapped the same way. It is an int here, while
         * OrderListResponse stores the same "bookingDate" key as a string.
         */
        @SerializedName("bookingDate")
        public int bookingDate;

        public int getBookingDate() {
            return bookingDate;
        }

        public String getBookingEndAddr() {
            return bookingEndAddr;
        }

        /**
         * Coordinates stay strings as sent under "bookingEndPointLa" and "bookingEndPointLo", so
         * callers must parse them. OrderListResponse.OrderItem holds the same keys as doubles.
         */
        public String getBookingEndLatitude() {
            return bookingEndLatitude;
        }

        public String getBookingEndLongitude() {
            return bookingEndLongitude;
        }

        public String getBookingStartAddr() {
            return bookingStartAddr;
        }

        /**
         * Backed by the "bookingStartPointLa" key; like the end point, it is text that callers
         * must parse.
         */
        public String getBookingStartLatitude() {
            return bookingStartLatitude;
        }

        public String getBookingStartLongitude() {
            return bookingStartLongitude;
        }

        /**
         * Text here, whereas CancelFeeResponse exposes the cancel fee as a double.
         */
        public String getCancelFee() {
            return cancelFee;
        }

        public String getCancelReason() {
            return cancelReason;
        }

        /**
         * Returns the number exactly as parsed from "createTime"; OrderListResponse keeps the same
         * key as a string.
         */
        public long getCreateTime() {
            return createTime;
        }

        public String getDriverGroupName() {
            return driverGroupName;
        }

        public String getDriverId() {
            return driverId;
        }

        public String getDriverModelName() {
            return driverModelName;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        /**
         * The rating is kept as text, so any numeric comparison needs parsing by the caller.
         */
        public String getDriverRate() {
            return driverRate;
        }

        public int getEdjCityId() {
            return edjCityId;
        }

        /**
         * A double from "estimatedAmount"; it is independent of payAmount, and nothing here
         * reconciles the two.
         */
        public double getEstimatedAmount() {
            return estimatedAmount;
        }


        public String getGpsType() {
            return gpsType;
        }

        public String getGroupIds() {
            return groupIds;
        }


        /**
         * Backed by the JSON key "id", not a key named recordId.
         */
        public int getRecordId() {
            return recordId;
        }

        public String getImei() {
            return imei;
        }

        /**
         * Text rather than a boolean, so callers must compare its string content.
         */
        public String getIsNew() {
            return isNew;
        }

        public String getLicensePlates() {
            return licensePlates;
        }

        /**
         * Read from the same "orderCurStatus" key that OrderListResponse exposes as orderStatus.
         */
        public int getOrderCurStatus() {
            return orderCurStatus;
        }

        public String getOrderNo() {
            return orderNo;
        }

        @SerializedName("bookingEndAddr")
        public String bookingEndAddr;
        /**
         * The JSON key "bookingEndPointLa" fills bookingEndLatitude and "bookingEndPointLo" fills
         * bookingEndLongitude; the start point keys below follow the same pattern.
         */
        @SerializedName("bookingEndPointLa")
        public String bookingEndLatitude;
        @SerializedName("bookingEndPointLo")
        public String bookingEndLongitude;
        @SerializedName("bookingStartAddr")
        public String bookingStartAddr;
        @SerializedName("bookingStartPointLa")
        public String bookingStartLatitude;
        @SerializedName("bookingStartPointLo")
        public String bookingStartLongitude;
        @SerializedName("cancelFee")
        public String cancelFee;
        @SerializedName("cancelReason")
        public String cancelReason;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("driverGroupName")
        public String driverGroupName;
        @SerializedName("driverId")
        public String driverId;
        @SerializedName("driverModelName")
        public String driverModelName;
        @SerializedName("driverName")
        public String driverName;
        @SerializedName("driverPhone")
        public String driverPhone;
        @SerializedName("driverRate")
        public String driverRate;
        @SerializedName("edjCityId")
        public int edjCityId;
        @SerializedName("estimatedAmount")
        public double estimatedAmount;
        @SerializedName("gpsType")
        public String gpsType;
        @SerializedName("groupIds")
        public String groupIds;
        /**
         * The key "id" lands in recordId; renaming this field without keeping the annotation would
         * break that mapping.
         */
        @SerializedName("id")
        public int recordId;
        @SerializedName("imei")
        public String imei;
        @SerializedName("isNew")
        public String isNew;
        @SerializedName("licensePlates")
        public String licensePlates;
        @SerializedName("orderCurStatus")
        public int orderCurStatus;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("orderType")
        public int orderType;
        @SerializedName("partnerOrderNo")
        public String partnerOrderNo;
        @SerializedName("payAmount")
        public double payAmount;
        @SerializedName("payFlag")
        public int payFlag;
        @SerializedName("payWay")
        public int payWay;
        @SerializedName("photoSrc")
        public String photoSrc;
        @SerializedName("riderPhone")
        public String riderPhone;
        @SerializedName("sqyeCityId")
        public int sqyeCityId;
        @SerializedName("updateTime")
        public long updateTime;
        @SerializedName("vehicleColor")
        public String vehicleColor;
        @SerializedName("vehiclePic")
        public String vehiclePic;


        /**
         * Setters change only this object in memory. Nothing validates or sends the value, so a
         * negative bookingDate, for example, is stored as is.
         */
        public void setBookingDate(int bookingDate) {
            this.bookingDate = bookingDate;
        }

        public void setBookingEndAddr(String bookingEndAddr) {
            this.bookingEndAddr = bookingEndAddr;
        }

        public void setBookingEndLatitude(String bookingEndLatitude) {
            this.bookingEndLatitude = bookingEndLatitude;
        }

        public void setBookingEndLongitude(String bookingEndLongitude) {
            this.bookingEndLongitude = bookingEndLongitude;
        }

        public void setBookingStartAddr(String bookingStartAddr) {
            this.bookingStartAddr = bookingStartAddr;
        }

        /**
         * Takes text to match the string field; a value such as "12.5" is stored unchanged, not
         * parsed.
         */
        public void setBookingStartLatitude(String bookingStartLatitude) {
            this.bookingStartLatitude = bookingStartLatitude;
        }

        public void setBookingStartLongitude(String bookingStartLongitude) {
            this.bookingStartLongitude = bookingStartLongitude;
        }

        /**
         * Stores text, so a fee written here must already be formatted as the caller wants it read
         * back.
         */
        public void setCancelFee(String cancelFee) {
            this.cancelFee = cancelFee;
        }

        public void setCancelReason(String cancelReason) {
            this.cancelReason = cancelReason;
        }

        public void setDriverGroupName(String driverGroupName) {
            this.driverGroupName = driverGroupName;
        }

        public void setDriverId(String driverId) {
            this.driverId = driverId;
        }

        public void setDriverModelName(String driverModelName) {
            this.driverModelName = driverModelName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public void setDriverRate(String driverRate) {
            this.driverRate = driverRate;
        }

        public void setGpsType(String gpsType) {
            this.gpsType = gpsType;
        }

        public void setGroupIds(String groupIds) {
            this.groupIds = groupIds;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public void setLicensePlates(String licensePlates) {
            this.licensePlates = licensePlates;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setPartnerOrderNo(String partnerOrderNo) {
            this.partnerOrderNo = partnerOrderNo;
        }

        public void setPhotoSrc(String photoSrc) {
            this.photoSrc = photoSrc;
        }

        public void setRiderPhone(String riderPhone) {
            this.riderPhone = riderPhone;
        }

        public void setVehicleColor(String vehicleColor) {
            this.vehicleColor = vehicleColor;
        }

        public void setVehiclePic(String vehiclePic) {
            this.vehiclePic = vehiclePic;
        }

        /**
         * Writes the double directly; nothing ties it to payAmount.
         */
        public void setEstimatedAmount(double estimatedAmount) {
            this.estimatedAmount = estimatedAmount;
        }

        public void setPayAmount(double payAmount) {
            this.payAmount = payAmount;
        }

        public void setEdjCityId(int edjCityId) {
            this.edjCityId = edjCityId;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * Writes the field that Gson fills from the key "id".
         */
        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        /**
         * Writes the same status value that Gson fills from "orderCurStatus".
         */
        public void setOrderCurStatus(int orderCurStatus) {
            this.orderCurStatus = orderCurStatus;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public void setPayFlag(int payFlag) {
            this.payFlag = payFlag;
        }

        public void setPayWay(int payWay) {
            this.payWay = payWay;
        }

        public void setSqyeCityId(int sqyeCityId) {
            this.sqyeCityId = sqyeCityId;
        }

        /**
         * Overwrites the parsed creation value; no unit or range check is applied.
         */
        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
