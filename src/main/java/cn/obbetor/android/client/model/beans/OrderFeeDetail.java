/*
 * Gson-mapped fee details for one order: addresses, duration, distance, estimated price, coupon
 * and balance amounts, collection and settlement FeeItem lists, tip settings, payment channel and
 * status, and coupon and cancel-fee data. The two fee lists start as empty ArrayLists, so they are
 * non-null unless the JSON overrides them. onlinePayStatus stays -1 when its key is absent. The
 * integer flags completed and tip_enable are read through isCompleted and TipInfo.isEnable, where
 * only 1 means true.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.order.model.OrderInfo2;
import cn.obbetor.android.client.model.net.CouponResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderFeeDetail implements Serializable {

    /**
     * 订单id
     */
    @SerializedName(value = "order_id")
    public String order_id;

    /**
     * The JSON key "completed" fills this private field; it is only read through isCompleted.
     */
    @SerializedName("completed")
    private int is_completed;     //订单是否完成

    /**
     * 代驾司机工号
     */
    @SerializedName(value = "driver_id")
    public String driver_id;
    /**
     * 司机等级
     */
    @SerializedName(value = "is_level")
    public float level;

    //出发地
    @SerializedName(value = "start")
    public String startAddress;
    //目的地
    @SerializedName(value = "destination")
    public String endAddress;
    /**
     * 时长
     */
    @SerializedName(value = "driver_time")
    public String driver_time;
    /**
     * 里程
     */

    @SerializedName(value = "total_distance")
    public String total_distance;

    /**
     * 预估价格
     */
    @SerializedName(value = "cast")
    public double cast;
    /**
     * 优惠金额
     */
    @SerializedName(value = "coupon_fee")
    public double couponFee;
    /**
     * 余额支付
     */
    @SerializedName(value = "accountPay")
    public double accountPay;

    /**
     * 司机收入
     */
    @SerializedName(value = "income")
    public String income;

    /**
     * 收费项
     */
    @SerializedName(value = "collection_fee")
    public List<OrderDetailBean.FeeItem> collection_fee = new ArrayList<>();

    /**
     * 结算项
     */
    @SerializedName(value = "settle_fee")
    public List<OrderDetailBean.FeeItem> settle_fee = new ArrayList<>();

    /**
     * Tip settings for the order; see TipInfo for how the enable flag is read.
     */
    @SerializedName(value = "tipInfo")
    public TipInfo tipInfo;

    /**
     * 支付方式
     */
    @SerializedName(value = "pay_channel")
    public int pay_channel;

    @SerializedName(value = "pre_pay_message")
    public String pre_pay_message;

    /**
     * 订单App版本号
     */
    @SerializedName("app_ver")
    public String orderAppVersion;

    /**
     * 线上支付结果
     */
    @SerializedName("online_pay_status")
    public int onlinePayStatus = -1;

    /**
     * V 卡绑定信息
     */
    @SerializedName("coupon_bind")
    public CouponResponse couponBind;

    /**
     * 用户选择的V卡信息
     */
    @SerializedName("coupon_user_select")
    public CouponResponse couponUserSelect;

    /**
     * Filled from cancel_fee_detail as a net-model CancelFeeInfo, not the OrderInfo2 type that
     * OrderDetailBean uses for its field of the same meaning.
     */
    @SerializedName(value = "cancel_fee_detail")
    public cn.obbetor.android.client.net.model.CancelFeeInfo cancelFeeDetail; // 取消订单收费详情

    public boolean isCompleted() {
        return is_completed == 1;
    }

    /**
     * Holds the current tip and two int arrays of tip amounts; the arrays stay null when the JSON
     * lacks them. tip_enable is package-private and only exposed through isEnable.
     */
    public static class TipInfo implements Serializable {
        @SerializedName(value = "tip")
        public int tip;
        @SerializedName(value = "tipArray")
        public int[] tipArray;
        @SerializedName(value = "randomTip")
        public int[] randomTip;
        @SerializedName(value = "tip_enable")
        int tipEnable;

        public boolean isEnable() {
            return tipEnable == 1;
        }

    }
}
