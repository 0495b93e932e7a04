/*
 * Describes one order and its driver as parsed from JSON, plus fields the client sets itself, such
 * as statusInfo, parkOrderData, rideConfirmed and dispatched. Small helpers turn the server's
 * integer flags into booleans, and each treats only 1, or only a positive value, as true. The
 * state is stored as orderStateCode and read through OrderState, while orderAllStates holds the
 * timestamped history that getStateTime and getAcceptedTime search. Some getters create empty
 * lists on first use, so calling them changes the object.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.booking.OrderInfo2;
import cn.obbetor.android.client.order.booking.OrderType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderItem implements Serializable {
    /**
     * Fixed so that Java serialization of stored instances stays compatible; changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -6443586410721377740L;

    public static final String SOUQI_TYPE = "SOUQI";

    public static final String PARK_TYPE = "PARK";

    /**
     * The prePayStatus value that isAppointment excludes.
     */
    public static final int EXCLUDED_PRE_PAY_STATUS = 10;

    /**
     * BookingInfo.markOrdersAccepted writes the parent bookingId here.
     */
    public String subTitle;
    public String extraTitle;
    public String extraText;

    public CancelFeeDetail cancelFeeDetail;
    public BookingCancelFeeDetail bookingCancelFeeDetail;
    /**
     * Holds only the int constants 0, 1 and 2; although it is an inner class, its compile-time
     * constants are read without an instance.
     */
    public final class ChannelCodes implements Serializable {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
    }

    /**
     * 数字
     */
    @SerializedName("number")
    public int number;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("order_number")
    public String orderNumber;

    /**
     * 司机ID
     */
    @SerializedName("driver_id")
    public String driverId;

    /**
     * 是否远程付费（0=否，1=是，空=否）
     */
    @SerializedName("is_remote")
    public int isRemote = 0;

    /**
     * 是否准时接驾（0=否，1=是，空=否）
     */
    @SerializedName("ready_intime")
    public int readyIntime = 0;

    /**
     * 是否已支付(0=否，1=是)
     */
    @SerializedName("pay_status")
    public int payStatus = 0;

    @SerializedName("wait_time")
    public String waitTime;

    /**
     * 是否只能使用现金付费（0=否，1=是）
     */
    @SerializedName("cash_only")
    public int cashOnly = 0;

    /**
     * 司机姓名
     */
    @SerializedName("name")
    public String name;

    /**
     * 代驾年限。单位年
     */
    @SerializedName("year")
    public String year;

    /**
     * 司机当前状态
     */
    @SerializedName("state")
    public String state;

    /**
     * 司机籍贯
     */
    @SerializedName("domicile")
    public String domicile;

    @SerializedName("new_level")
    public String newLevel;

    @SerializedName("recommand")
    public String recommand;

    /**
     * 成单数
     */
    @SerializedName("service_times")
    public String serviceTimes;

    @SerializedName("realtime_distance")
    public String realtimeDistance;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("latitude")
    public String latitude;

    /**
     * A nested booking; BookingInfo itself keeps a list of OrderItem, so the two types can nest in
     * both directions.
     */
    @SerializedName("detailInfo")
    public BookingInfo detailInfo;

    @SerializedName("is_jinpai")
    public boolean isJinpai;

    @SerializedName("matchId")
    public String matchId;

    @SerializedName("prePayStatus")
    public int prePayStatus;

    /**
     * 组长、组员
     */
    @SerializedName("role")
    public String role;

    @SerializedName("select_driver_id")
    public String selectDriverId;

    @SerializedName("select_driver_name")
    public String selectDriverName;

    @SerializedName("cancel_type")
    public String cancelType;

    /**
     * 支付渠道
     */
    @SerializedName("pay_channel")
    public int payChannel = -1;

    /**
     * 在线支付状态
     */
    @SerializedName("online_pay_status")
    public int onlinePayStatus = -1;

    @SerializedName("coupon_info")
    public CouponResponse couponInfo;

    @SerializedName("phone")
    public String phone;

    @SerializedName("ready_dist")
    public String readyDist;

    /**
     * 头像小图
     */
    @SerializedName("picture_small")
    public String pictureSmall;

    /**
     * 优先推荐功能接单起始时间
     */
    @SerializedName("recommand_begin_time")
    public int recommandBeginTime = 0;

    /**
     * 优先推荐功能接单到期时间
     */
    @SerializedName("recommand_end_time")
    public int recommandEndTime = 0;

    @SerializedName("subsidy")
    public String subsidy;

    /**
     * if fromH5, isFromH5 has value "true" else "false"
     */
    @SerializedName("is_from_h5")
    public String isFromH5;

    /**
     * 目的地经度
     */
    @SerializedName("sqEndLng")
    public double sqEndLng;
    /**
     * 目的地纬度
     */
    @SerializedName("sqEndLat")
    public double sqEndLat;
    /**
     * 订单起点经度
     */
    @SerializedName("sqStartLng")
    public double sqStartLng;
    /**
     * 订单起点纬度
     */
    @SerializedName("sqStartLat")
    public double sqStartLat;

    /**
     * isGoback treats any positive value as true; the value is 0 when the key is absent.
     */
    @SerializedName("goback")
    public int goback = 0;

    /**
     * 取消映射的文字
     */
    @SerializedName("cancel_message")
    public String cancelMessage;

    /**
     * 超时映射的文字
     */
    @SerializedName("timeout_message")
    public String timeoutMessage;

    @SerializedName("activity_common")
    public ActivityInfo2 activityCommon;

    @SerializedName("bonus_sn")
    public String bonusSn;

    @SerializedName("bonus_change")
    public Boolean bonusChange = true;

    @SerializedName("location_start")
    public String locationStart;

    @SerializedName("location_end")
    public String locationEnd;

    /**
     * 是否SQ订单
     */
    @SerializedName("SQstatus")
    public String sqStatus;

    /**
     * 是否虚拟号吗
     */
    @SerializedName("virtual_phone")
    public int virtualPhone = 0;

    /**
     * 搜骑request sn
     */
    @SerializedName("sqPartnerOrderNo")
    public String sqPartnerOrderNo;

    @SerializedName("fee")
    public String fee;

    /**
     * 订单来源
     */
    @SerializedName("source")
    public String source;

    /**
     * 订单渠道
     */
    @SerializedName("channel")
    public String channel;

    /**
     * 车主电话
     */
    @SerializedName("owner_phone")
    public String ownerPhone;

    @SerializedName("bonus_money")
    public String bonusMoney;

    /**
     * 应收金额
     */
    @SerializedName("pay_fee")
    public String payFee;

    /**
     * 所有订单状态
     */
    @SerializedName("order_all_states")
    public List<OrderStateEntry> orderAllStates;

    /**
     * 状态描述
     */
    @SerializedName("order_state")
    public String orderState;

    /**
     * 状态编码
     */
    @SerializedName("order_state_code")
    public int orderStateCode;

    /**
     * 其他的本地拓展属性
     */
    public String cachedState;

    public boolean pendingRefresh;

    //start 前端自构建字段
    public long lastUpdateTime;
    public OrderInfo2 statusInfo;
    public OrderInfo.OrderData parkOrderData;
    public String extraInfo;
    public boolean rideConfirmed = false;
    public boolean dispatched = false;
    //end

    public void setStatusInfo(OrderInfo2 statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDriverIdOrEmpty() {
        // Returns "" in place of null, so callers can compare or concatenate without a null check.
        return driverId == null ? "" : driverId;
    }

    public Boolean isGoback() {
        // Boxed result; any goback above 0 counts, e.g. 2 gives true.
        return goback > 0;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDistanceText() {
        // Formats newLevel to one decimal place: "5" prints "5.0"; null throws
        // NullPointerException and non-numeric text throws NumberFormatException.
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(Double.valueOf(newLevel));
    }

    public String getLocationEnd() {
        return locationEnd;
    }

    public String getLocationStart() {
        return locationStart;
    }

    public String getLongitude() {
        return longitude;
    }

    public OrderState getOrderState() {
        // Codes that OrderState.fromCode does not list come back as Unknown.
        return OrderState.fromCode(orderStateCode);
    }

    public int getMemberType() {
        // Compares role with a fixed string: a match gives ReasonCodes.ZERO and any other value
        // gives ONE. role must be non-null, or equals throws NullPointerException.
        return role.equals("\u7ec4\u957f") ? ReasonCodes.ZERO : ReasonCodes.ONE;
    }

    /**
     * Finds the first history entry whose state equals the current state and converts its
     * timestamp from seconds to milliseconds, e.g. 1500 becomes 1500000. Without such an entry, an
     * order at Destination, or one that BookOrderManager.isFinishedOrderInfo reports as finished,
     * gets the current time; any other order gets null.
     */
    public Date getStateTime() {
        // 取当前状态对应的时间
        for (OrderStateEntry entry : getOrderStates()) {
            if (entry.getOrderState() == getOrderState()) {
                Date d = new Date();
                d.setTime(entry.orderStateTimestamp * 1000L);
                return d;
            }
        }

        // 已到达目的地或已结束的订单取当前时间
        if (getOrderState() == OrderState.Destination || BookOrderManager.isFinishedOrderInfo(this)) {
            return new Date();
        }

        return null;
    }

    public OrderInfo2 getStatusInfo() {
        return statusInfo;
    }

    public Boolean isCashOnly() {
        // Only 1 counts; the result is boxed.
        return cashOnly == 1;
    }

    public boolean isAppointment() {
        // True only when source is "170", channel equals the Appointment code and prePayStatus
        // differs from EXCLUDED_PRE_PAY_STATUS; e.g. prePayStatus 10 gives false even when the
        // other two match.
        return "170".equals(source) && OrderType.Appointment.getCode().equals(channel) && EXCLUDED_PRE_PAY_STATUS != prePayStatus;
    }

    public boolean isFromH5() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null and any other
        // text give false.
        return Boolean.parseBoolean(isFromH5);
    }

    public boolean isRemoteFlag() {
        // Only 1 counts as remote; 0 and any other value give false.
        return isRemote == 1;
    }

    public boolean isReadyIntime() {
        // Only 1 counts; the default 0 gives false.
        return readyIntime == 1;
    }

    public boolean hasVirtualPhone() {
        return virtualPhone > 0;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public List<OrderStateEntry> getOrderStates() {
        // Stores the new empty list, so entries added by callers persist and the loops in
        // getStateTime and getAcceptedTime never see null.
        if (orderAllStates == null) {
            orderAllStates = new ArrayList<OrderStateEntry>();
        }
        return orderAllStates;
    }


    public void setOrderState(OrderState orderState) {
        // Only the code is kept, so passing Unknown stores -1; a null argument throws
        // NullPointerException.
        this.orderStateCode = orderState.getCode();
    }

    /**
     * Takes the first entry in the Accepted state (code 301) and converts it from seconds; the
     * result is null when the history has no such entry.
     */
    public Date getAcceptedTime() {
        Date d = null;
        for (OrderStateEntry entry : getOrderStates()) {
            if (entry.getOrderState() == OrderState.Accepted) {
                d = new Date();
                d.setTime(entry.orderStateTimestamp * 1000);
                break;
            }
        }
        return d;
    }

    /**
     * getMemberType returns ZERO or ONE from this class.
     */
    public final class ReasonCodes implements Serializable {

        public final static int NEGATIVE_ONE = -1;
        public final static int ZERO = 0;
        public final static int ONE = 1;
        public final static int TWO = 2;
        public final static int THREE = 3;
    }

    public final class StatusCodes implements Serializable {

        public final static int NEGATIVE_ONE = -1;
        public final static int ZERO = 0;
        public final static int ONE = 1;
        public final static int TWO = 2;
    }

    /**
     * 活动信息
     */
    public class ActivityInfo2 implements Serializable {
        /**
         * 图片连接地址
         */
        @SerializedName("pic_url")
        public String picUrl;
        /**
         * 是否超时
         */
        @SerializedName("is_timeout")
        public Boolean isTimeout;
        /**
         * 关键时间
         */
        @SerializedName("critical_time")
        public int criticalTime;
        /**
         * banner形式的跑马灯活动文案内容
         */
        @SerializedName("banner_content")
        public String bannerContent;

    }


}
