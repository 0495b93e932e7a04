/*
 * Gson-mapped order detail, split into nested sections: driver, order, service, comment, shares, a
 * VIP ad and a dialog notice. Almost every getter reaches into one section and guards against that
 * section being null. The fallback depends on the getter: "", null, false, 0, an empty Coordinate
 * or a new list. Three selection fields (tip, coupon, coin) have no explicit JSON name and are
 * filled through their setters. addEquityInfos and addNavInfos append to lists created on first
 * use.
 */
package cn.obbetor.android.client.order.response;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.ad.model.ShareActivityInfo;
import cn.obbetor.android.client.model.CommentOptions;
import cn.obbetor.android.client.daijia.DaijiaCommentInfo;
import cn.obbetor.android.client.daijia.DaijiaEquityInfo;
import cn.obbetor.android.client.daijia.DaijiaNavInfo;
import cn.obbetor.android.client.daijia.DaijiaOrderCancelInfo;
import cn.obbetor.android.client.daijia.DaijiaOrderFeeInfo;
import cn.obbetor.android.client.daijia.DaijiaOrderInfo;
import cn.obbetor.android.client.daijia.DaijiaServiceInfo;
import cn.obbetor.android.client.daijia.DriverInfo2;
import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.daijia.NormalCommentInfo;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.order.booking.OrderType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailResponse extends BaseActivityInfo {

    @SerializedName("driver_info")
    public DriverInfo2               driverInfo;         //司机信息

    @SerializedName("equity_info")
    public List<DaijiaEquityInfo>    equityInfos;        //权益信息

    @SerializedName("nav_info")
    public List<DaijiaNavInfo>       navInfos;

    @SerializedName("order_info")
    public DaijiaOrderInfo                 orderInfo;

    @SerializedName("service_info")
    public DaijiaServiceInfo service; //服务情况

    @SerializedName("order_comment")
    public DaijiaCommentInfo               commentInfo;        // 评价信息

    @SerializedName("order_share")
    public List<ShareActivityInfo>         shares;

    @SerializedName("buy_vip")
    public LoopAdItem                      buyVip;

    @SerializedName("dialog_info")
    public Notice                          dialogInfo;

    @SerializedName("sos")
    public int                             sos;

    public String                           selectTip;

    public String                           selectCoupon;    // 订单详情 我的优惠券 选择ID

    public String                           selectECoin;     // 订单详情 我的车币 选择数量

    // -------get-----------
    public DaijiaOrderCancelInfo getCancelInfo() {
        // Null when either the order section or its cancel info is missing.
        return orderInfo != null ? orderInfo.cancelOrderInfo : null;
    }

    public Coordinate getOrderLocation() {
        return orderInfo != null ? orderInfo.endPos : null;
    }

    public DaijiaOrderFeeInfo getOrderFeeInfo() {
        return orderInfo != null ? orderInfo.orderFee : null;
    }

    /**
     * Returns the order section's orderId, or "" when the section is missing or the id is null or
     * empty.
     */
    public String getDaijiaOrderSid() {
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderId)) {
            return orderInfo.orderId;
        }
        return "";
    }

    /**
     * Returns orderInfo.orderNo, or "" when it is missing or empty.
     */
    public String getOrderTargetAddress() {
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderNo)) {
            return orderInfo.orderNo;
        }
        return "";
    }

    /**
     * Returns orderInfo.orderNumber, or "" when it is missing or empty.
     */
    public String getOrderDriverPhone() {
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderNumber)) {
            return orderInfo.orderNumber;
        }
        return "";
    }

    /**
     * Returns orderInfo.source as is, so it can be null when the section exists; "" only when the
     * section is missing.
     */
    public String getOrderMapUrl() {
        if (orderInfo != null) {
            return orderInfo.source;
        }
        return "";
    }

    /**
     * Returns orderInfo.startPos and null without the order section, whereas getStartCoordinate
     * returns the same field but falls back to a new Coordinate.
     */
    public Coordinate getOrderEndPos() {
        if (orderInfo != null) {
            return orderInfo.startPos;
        }
        return null;
    }

    public String getStartTime() {
        if (orderInfo != null) {
            return orderInfo.startTime;
        }
        return "";
    }

    /**
     * OrderState.Unknown when the order section is missing.
     */
    public OrderState getOrderType() {
        return orderInfo != null ? orderInfo.getOrderStateEnum() : OrderState.Unknown;
    }

    /**
     * Returns orderInfo.orderStatusTitle; getOrderEndAddress likewise returns orderStatusDesc,
     * each "" when missing or empty.
     */
    public String getOrderStartAddress() {
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderStatusTitle)) {
            return orderInfo.orderStatusTitle;
        }
        return "";
    }

    public String getOrderEndAddress() {
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderStatusDesc)) {
            return orderInfo.orderStatusDesc;
        }
        return "";
    }

    /**
     * A new empty list only when the order section is missing; a present section can still return
     * null payTypes.
     */
    public List<String> getOrderTags() {
        if (orderInfo != null) {
            return orderInfo.payTypes;
        }
        return new ArrayList<String>();
    }

    public String getDriverName() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.driverName)) {
            return driverInfo.driverName;
        }
        return "";
    }

    public String getDriverCarNo() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.carNo)) {
            return driverInfo.carNo;
        }
        return "";
    }

    public String getDriverPhone() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.phone)) {
            return driverInfo.phone;
        }
        return "";
    }

    public String getSelectCoupon() {
        return selectCoupon;
    }

    public String getDriverPhoto() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.photo)) {
            return driverInfo.photo;
        }
        return "";
    }

    /**
     * Decodes orderInfo.bookingType through OrderType.fromCode; null without the order section.
     * getChannel returns the same raw code.
     */
    public OrderType getPaymentChannel() {
        if (orderInfo != null) {
            return OrderType.fromCode(orderInfo.bookingType);
        }
        return null;
    }

    public String getServiceTitle() {
        return service != null ? service.title : "";
    }

    public LoopAdItem getBuyVip() {
        return buyVip;
    }

    public String getServiceSubtitle() {
        return service != null ? service.subtitle : "";
    }

    /**
     * Returns the order section's child state code.
     */
    public String getOrderStatus() {
        if (orderInfo != null) {
            return orderInfo.getChildStateCode();
        }
        return "";
    }

    public String getServiceContent() {
        return service != null ? service.content : "";
    }

    /**
     * Returns orderInfo.cityId.
     */
    public String getOrderDesc() {
        if (orderInfo != null) {
            return orderInfo.cityId;
        }
        return "";
    }

    public List<ShareActivityInfo> getOrderShares() {
        return shares;
    }

    /**
     * Reads orderInfo.contactNumber, and setOrderNotice writes it. The setter silently does
     * nothing when the order section is missing.
     */
    public String getOrderNotice() {
        if (orderInfo != null) {
            return orderInfo.contactNumber;
        }
        return "";
    }

    public void setOrderNotice(String notice) {
        if (orderInfo != null) {
            orderInfo.contactNumber = notice;
        }
    }

    /**
     * Returns orderInfo.source, the same field as getOrderMapUrl, but falls back to "0" instead of
     * "".
     */
    public String getOrderCostText() {
        if (orderInfo != null) {
            return orderInfo.source;
        }
        return "0";
    }

    /**
     * Returns orderInfo.contactType, or 0 without the order section.
     */
    public int getOrderCancelFlag() {
        if (orderInfo != null) {
            return orderInfo.contactType;
        }
        return 0;
    }

    /**
     * Calls getOrderFeeInfo twice; null when either the order section or its fee info is missing.
     */
    public OrderFeeDetail.TipInfo getTipInfo() {
        return getOrderFeeInfo() != null ? getOrderFeeInfo().tipInfo : null;
    }

    public List<DaijiaNavInfo> getNavInfos() {
        return navInfos;
    }

    /**
     * Returns the order section's waitInfo.
     */
    public DaijiaOrderInfo.WaitInfo getOrderCoupon() {
        if (orderInfo != null && orderInfo.waitInfo != null) {
            return orderInfo.waitInfo;
        }
        return null;
    }

    public DaijiaOrderInfo getDaijiaOrderInfo() {
        return orderInfo;
    }

    /**
     * True only when the order section exists and its orderPayStatus is 0.
     */
    public boolean isOrderPending() {
        return orderInfo != null
                ? orderInfo.orderPayStatus == 0 : false;
    }

    public DaijiaServiceInfo getServiceInfo() {
        return service;
    }

    /**
     * Returns orderInfo.isAdvanceArrive.
     */
    public boolean isOrderLocked() {
        return orderInfo != null ? orderInfo.isAdvanceArrive : false;
    }

    public NormalCommentInfo getOrderCommentInfo() {
        return commentInfo != null ? commentInfo.normalComment : null;
    }

    public CommentOptions getAskCommentInfo() {
        return commentInfo != null ? commentInfo.askComment : null;
    }

    public DriverInfo2 getDriverInfo() {
        return driverInfo;
    }

    public Coordinate getStartCoordinate() {
        return orderInfo != null ? orderInfo.startPos : new Coordinate();
    }

    /**
     * Delegates to orderInfo.isPrepay().
     */
    public boolean isOrderCanceled() {
        return orderInfo != null ? orderInfo.isPrepay() : false;
    }

    /**
     * A couponCount of 0 or less gives false.
     */
    public boolean hasDriverCoupon() {
        return driverInfo != null ? driverInfo.couponCount > 0 : false;
    }

    /**
     * Returns service.isShow, false without a service section.
     */
    public boolean isServiceFree() {
        return service != null ? service.isShow : false;
    }

    public int getDriverTotalCount() {
        return driverInfo != null ? driverInfo.totalCount : 0;
    }

    public boolean isSosEnabled() {
        return sos == 1;
    }

    public String getDriverCompany() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.company)) {
            return driverInfo.company;
        }
        return "";
    }

    public String getDriverInfoName() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.name)) {
            return driverInfo.name;
        }
        return "";
    }

    public Notice getDialogInfo() {
        return dialogInfo;
    }

    public boolean isOrderMarked() {
        return orderInfo != null ? orderInfo.marked : false;
    }

    public String getDriverAvatar() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.avatar)) {
            return driverInfo.avatar;
        }
        return "";
    }

    public boolean isDriverFlagged() {
        return driverInfo != null ? driverInfo.flagged : false;
    }

    public String getDriverLicense() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.license)) {
            return driverInfo.license;
        }
        return "";
    }

    public String getDriverMobile() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.mobile)) {
            return driverInfo.mobile;
        }
        return "";
    }

    /**
     * 司机编号
     */
    public String getDriverNo() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.driverNo)) {
            return driverInfo.driverNo;
        }
        return "";
    }

    public String getDriverCarColor() {
        if (driverInfo != null) {
            if (!TextUtils.isEmpty(driverInfo.carColor)) {
                return driverInfo.carColor;
            }
        }
        return "";
    }

    public String getDriverRemark() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.remark)) {
            return driverInfo.remark;
        }
        return "";
    }

    /**
     * Unlike the other boolean getters here, which fall back to false, a missing comment section
     * yields true.
     */
    public boolean isCommentEnabled() {
        if (commentInfo != null) {
            return commentInfo.enableComment;
        }
        // 默认显示
        return true;
    }

    /**
     * Delegates to orderInfo.isFeeDoubt().
     */
    public boolean isOrderAbnormal() {
        return orderInfo != null ? orderInfo.isFeeDoubt() : false;
    }

    /**
     * Returns orderInfo.matchId, not orderInfo.orderId, which getDaijiaOrderSid reads.
     */
    public String getOrderId() {
        if (orderInfo != null) {
            return orderInfo.matchId;
        }
        return "";
    }

    public String getChannel() {
        return orderInfo != null ? orderInfo.bookingType : "";
    }

    public String getBookingId() {
        return orderInfo != null ? orderInfo.bookingId : "";
    }

    /**
     * 0 when the order section is missing.
     */
    public long getOrderTime() {
        if (orderInfo != null) {
            return orderInfo.bookingTime;
        }
        return 0L;
    }

    public String getSelectTip() {
        return selectTip;
    }

    public void setSelectCoupon(String couponSN) {
        this.selectCoupon = couponSN;

    }

    public String getSelectECoin() {
        return selectECoin;
    }

    public void setSelectECoin(String selectECoin) {
        this.selectECoin = selectECoin;
    }

    public void setSelectTip(String selectTip) {
        this.selectTip = selectTip;
    }

    /**
     * navInfos and sos are appended without labels.
     */
    @Override
    public String toString() {
        return "DaijiaOrderDetailResponse{" +
                "driverInfo=" + driverInfo +
                ", equityInfos=" + equityInfos +
                "" + navInfos +
                ", daijiaOrderInfo=" + orderInfo +
                ", daijiaServiceInfo=" + service +
                ", daijiaCommentInfo=" + commentInfo +
                ", shares=" + shares +
                ", buyVip=" + buyVip +
                ", dialogInfo=" + dialogInfo +
                "" + sos +
                ", selectTip='" + selectTip + '\'' +
                ", selectCoupon='" + selectCoupon + '\'' +
                ", selectECoin='" + selectECoin + '\'' +
                '}';
    }

    public List<DaijiaEquityInfo> getEquityInfos() {
        return equityInfos;
    }

    /**
     * Keeps any list already decoded by Gson and adds the new entries after it, so repeated calls
     * accumulate duplicates if the same items are passed again.
     */
    public void addEquityInfos(List<DaijiaEquityInfo> equityInfos) {
        if (this.equityInfos == null) {
            this.equityInfos = new ArrayList<DaijiaEquityInfo>();
        }
        this.equityInfos.addAll(equityInfos);
    }

    public void setDriverInfo(DriverInfo2 driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Same append-and-keep behaviour as addEquityInfos, for navigation entries.
     */
    public void addNavInfos(List<DaijiaNavInfo> navInfos) {
        if (this.navInfos == null) {
            this.navInfos = new ArrayList<DaijiaNavInfo>();
        }
        this.navInfos.addAll(navInfos);
    }

    public void setOrderInfo(DaijiaOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
