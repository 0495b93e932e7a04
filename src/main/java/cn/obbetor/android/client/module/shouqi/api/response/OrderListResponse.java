/*
 * Holds a list of order summaries, each exposing its booking, status and order-number fields
 * through getters.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderListResponse extends BaseResponse {

    /**
     * 订单信息列表
     */
    @SerializedName("data")
    public List<OrderItem> data;

    /**
     * Returns the parsed list object itself, not a copy, and null when the reply has no data.
     */
    public List<OrderItem> getOrders() {
        return data;
    }

    /**
     * A non-static inner class. Unlike OrderDetailResponse.OrderDetail, coordinates here are
     * doubles and bookingDate and createTime are strings, read from the same JSON keys.
     */
    public class OrderItem {

        /**
         * 服务时间
         */
        @SerializedName("bookingDate")
        public String bookingDate;

        /**
         * 终点地址
         */
        @SerializedName("bookingEndAddr")
        public String bookingEndAddr;
        /**
         * 终点纬度
         */
        @SerializedName("bookingEndPointLa")
        public double bookingEndLatitude;
        /**
         * 终点经度
         */
        @SerializedName("bookingEndPointLo")
        public double bookingEndLongitude;

        /**
         * 起点地址
         */
        @SerializedName("bookingStartAddr")
        public String bookingStartAddr;
        /**
         * 起点纬度
         */
        @SerializedName("bookingStartPointLa")
        public double bookingStartLatitude;
        /**
         * 起点经度
         */
        @SerializedName("bookingStartPointLo")
        public double bookingStartLongitude;

        /**
         * 下单时间
         */
        @SerializedName("createTime")
        public String createTime;

        /**
         * 订单状态
         */
        @SerializedName("orderCurStatus")
        public int orderStatus;

        /**
         * 订单号
         */
        @SerializedName("orderNo")
        public String orderNo;

        /**
         * 合作方订单号
         */
        @SerializedName("partnerOrderNo")
        public String partnerOrderNo;

        public String getBookingDate() {
            return bookingDate;
        }

        public String getBookingEndAddr() {
            return bookingEndAddr;
        }

        /**
         * Parsed from "bookingEndPointLa" as a number, so it is 0.0 when the key is absent.
         */
        public double getBookingEndLatitude() {
            return bookingEndLatitude;
        }

        public double getBookingEndLongitude() {
            return bookingEndLongitude;
        }

        public String getBookingStartAddr() {
            return bookingStartAddr;
        }

        public double getBookingStartLatitude() {
            return bookingStartLatitude;
        }

        public double getBookingStartLongitude() {
            return bookingStartLongitude;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Returns the value read from the "orderCurStatus" key; the field name differs from that
         * key.
         */
        public int getOrderStatus() {
            return orderStatus;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getPartnerOrderNo() {
            return partnerOrderNo;
        }

        /**
         * orderNo is the only field with a setter. The other fields are public, so they can change
         * only by direct assignment.
         */
        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }
    }
}
