/*
 * Gson-mapped snapshot of an order in progress: identifiers, state codes, positions, cost, cancel
 * details and display flags. Getters turn integer flags into booleans, where 1 means on for sos,
 * navigation, trace and bubble, and 0 means payment pending. Codes are mapped to OrderState,
 * OrderType and NaviPattern. Several getters substitute an empty Coordinate or "" for a missing
 * value. isEndPosChanged compares this snapshot's end position with an earlier one.
 */
package cn.obbetor.android.client.order.response;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.daijia.DaijiaOrderCancelInfo;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.module.maps.newmap.navi.NaviPattern;

import com.google.gson.annotations.SerializedName;

public class ChangeInfoResponse extends BaseActivityInfo {

    @SerializedName("next")
    public int               next;

    @SerializedName("order_id")
    public String            orderId;

    @SerializedName("match_id")
    public String            matchId;

    @SerializedName("order_number")
    public String            orderNumber;

    @SerializedName("order_no")
    public String            orderNo;

    @SerializedName("booking_id")
    public String            bookingId;

    /**
     * Read through getOrderState, which maps it with OrderState.fromCode.
     */
    @SerializedName("order_state_code")
    public int               orderStateCode;

    @SerializedName("order_child_state_code")
    public String            childStateCode;

    @SerializedName("driver_id")
    public String            driverId;

    @SerializedName("current_pos")
    public Coordinate        currentPos;

    @SerializedName("start_pos")
    public Coordinate        startPos;

    @SerializedName("end_pos")
    public Coordinate        endPos;

    @SerializedName("accept_pos")
    public Coordinate        acceptPos;

    @SerializedName("order_cost")
    public float             orderCost;

    @SerializedName("order_cost_detail_url")
    public String            orderCostDetailUrl;

    @SerializedName("source")
    public String            orderSource;

    @SerializedName("city_id")
    public String            orderCityId;

    @SerializedName("route_type")
    public int               routeType;

    @SerializedName("is_update_detail")
    public boolean           isUpdateDetail;         // 是否更新订单详情

    /**
     * isNavigating is true only for 1.
     */
    @SerializedName("nav_status")
    public int               navStatus;              // 导航开启状态

    @SerializedName("cancel_order_infor")
    public DaijiaOrderCancelInfo cancelInfo;

    /**
     * isSos is true only for the value 1; any other number, including 0 when the key is absent,
     * reads as off.
     */
    @SerializedName("sos")
    public int               sos;                    // 紧急联系人

    /**
     * An absent key leaves the int at 0, so isPayPending also reports true when the server omits
     * this field.
     */
    @SerializedName("order_pay_status")
    public int               orderPayStatus;         // 订单支付情况 0：代表待支付

    /* 司机服务情况 */
    @SerializedName("driver_minute")
    public int               driverMinute;

    @SerializedName("driver_mileage")
    public int               driverMileage;

    /**
     * isBubbleShown is true only for 1.
     */
    @SerializedName("show_map_pop")
    public int               showBubble;  // 地图页气泡展示情况

    /**
     * Parsed by OrderType.fromCode in getChannelType and printed as bookType by toString.
     */
    @SerializedName("channel")
    public String            channel;

    public boolean isUpdateDetail() {
        return isUpdateDetail;
    }

    public boolean isSos() {
        return sos == 1;
    }

    /**
     * A null argument counts as changed. Otherwise lat and lng must match exactly under ==, so
     * 39.9 against 39.90001 counts as changed. A missing end position on either side is compared
     * through a freshly built Coordinate.
     */
    public boolean isEndPosChanged(ChangeInfoResponse changeInfoResponse) {
        if (changeInfoResponse == null) {
            return true;
        }
        return !(this.getEndPos().lat == changeInfoResponse.getEndPos().lat && this.getEndPos().lng == changeInfoResponse.getEndPos().lng);
    }

    public String getBookingId() {
        return bookingId;
    }

    public OrderType getChannelType() {
        return OrderType.fromCode(channel);
    }

    public DaijiaOrderCancelInfo getCancelInfo() {
        return cancelInfo;
    }

    /**
     * Returns the cancel info's cancelMessage, while getCancelTitle returns its cancelReason.
     * Without cancel info both give "", but a present cancel info may still yield null.
     */
    public String getCancelReason() {
        return cancelInfo != null ? cancelInfo.cancelMessage : "";
    }

    public String getCancelTitle() {
        return cancelInfo != null ? cancelInfo.cancelReason : "";
    }

    public String getChildStateCode() {
        return childStateCode;
    }

    /**
     * Builds a new Coordinate on every call when the field is null and does not store it, so
     * changes made to the returned object are lost.
     */
    public Coordinate getCurrentPos() {
        return currentPos != null ? currentPos : new Coordinate();
    }

    public String getDriverId() {
        return driverId;
    }

    /**
     * Comes from the cancel info, not from a driver field of this response.
     */
    public String getDriverName() {
        return cancelInfo != null ? cancelInfo.driverName : "";
    }

    public Coordinate getEndPos() {
        return endPos != null ? endPos : new Coordinate();
    }

    public String getMatchId() {
        return matchId;
    }

    public int getNext() {
        return next;
    }

    public float getOrderCost() {
        return orderCost;
    }

    /**
     * Never returns null; a missing URL becomes "".
     */
    public String getOrderCostDetailUrl() {
        return orderCostDetailUrl == null ? "" : orderCostDetailUrl;
    }

    public String getOrderCityId() {
        return orderCityId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Both null and "" come back as "".
     */
    public String getOrderSource() {
        return !TextUtils.isEmpty(orderSource) ? orderSource : "";
    }

    /**
     * Lists every field, printing orderCost as ordeCost and channel as bookType.
     */
    @Override
    public String toString() {
        return "DaijiaChangeInfoResponse{" +
                "next=" + next +
                ", orderId='" + orderId + '\'' +
                ", matchId='" + matchId + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", bookingId='" + bookingId + '\'' +
                ", orderStateCode=" + orderStateCode +
                ", childStateCode='" + childStateCode + '\'' +
                ", driverId='" + driverId + '\'' +
                ", currentPos=" + currentPos +
                ", startPos=" + startPos +
                ", endPos=" + endPos +
                ", acceptPos=" + acceptPos +
                ", ordeCost=" + orderCost +
                ", orderCostDetailUrl='" + orderCostDetailUrl + '\'' +
                ", orderSource='" + orderSource + '\'' +
                ", orderCityId='" + orderCityId + '\'' +
                ", routeType=" + routeType +
                ", isUpdateDetail=" + isUpdateDetail +
                ", navStatus=" + navStatus +
                ", cancelInfo=" + cancelInfo +
                "" + sos + ", orderPayStatus=" + orderPayStatus +
                ", driverMinute=" + driverMinute +
                ", driverMileage=" + driverMileage +
                ", showBubble=" + showBubble +
                ", bookType='" + channel + '\'' +
                '}';
    }

    /**
     * Unlike the other position getters, this can return null.
     */
    public Coordinate getAcceptPos() {
        return acceptPos;
    }

    public Coordinate getStartPos() {
        return startPos != null ? startPos : new Coordinate();
    }

    public boolean isPayPending() {
        return orderPayStatus == 0;
    }

    public boolean isNavigating() {
        return navStatus == 1;
    }

    @SerializedName("distance")
    public float distance; // remaining distance, meters

    @SerializedName("distance_text")
    public String distanceText;

    /**
     * The field initializer runs through the implicit no-argument constructor Gson uses, so an
     * absent key leaves 1 and isShowTrace true; only another explicit value hides the trace.
     */
    @SerializedName("show_trace")
    public int showTrace = 1;

    public float getDistance() {
        return distance;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public boolean isShowTrace() {
        return showTrace == 1;
    }

    public boolean isBubbleShown() {
        return showBubble == 1;
    }

    public OrderState getOrderState() {
        return OrderState.fromCode(orderStateCode);
    }

    /**
     * Maps routeType 1 to WALKING, 2 to DRIVING, 3 to BIKING and 4 to ELECTRIC_BIKING. Any other
     * value, including 0 when the key is absent, gives OTHER.
     */
    public NaviPattern getRouteMode() {
        NaviPattern naviPattern;
        switch (this.routeType) {
            case 1:
                naviPattern = NaviPattern.WALKING;
                break;
            case 2:
                naviPattern = NaviPattern.DRIVING;
                break;
            case 3:
                naviPattern = NaviPattern.BIKING;
                break;
            case 4:
                naviPattern = NaviPattern.ELECTRIC_BIKING;
                break;
            default:
                naviPattern = NaviPattern.OTHER;
        }
        return naviPattern;
    }

}
