/*
 * Serializable order detail record with public fields for times, addresses, amounts, driver data,
 * a coupon and fee lists, plus the nested CouponDetail and FeeItem types. Values are set either
 * through the all-fields constructor or one field at a time after the no-argument constructor. The
 * getDisplay methods turn amounts into strings; doubles are cut toward zero by an int cast, while
 * income is returned as stored. toString lists most fields for logging but leaves out create_time,
 * is_jinpai, contactPhone, mBonusInfo, mShareInfo, mCancelInfo and cancelFeeDetail.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.ad.model.AdStatusResult;
import cn.obbetor.android.client.ad.model.PromoTextInfo;
import cn.obbetor.android.client.ad.model.ShareActivityInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;
import cn.obbetor.android.client.order.model.OrderInfo2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class  OrderDetailBean implements Serializable {
    /**
     * 订单号
     */
    public String order_id;
    /**
     * 订单发起时间
     */
    public String start_time;

    /**
     * Stored separately from start_time and not included in toString.
     */
    public String create_time;
    /**
     * 司机服务时间
     */
    public String serve_time;

    /**
     * 实际收入
     */
    public String income;

    /**
     * 代驾里程，起始点距离
     */
    public String distance;

    /**
     * 司机工号
     */
    public String driver_id;

    /**
     * 起始点
     */
    public String location_start;

    /**
     * 终点
     */
    public String location_end;


    /**
     * vip优惠
     */
    public double vip;

    /**
     * 代驾券
     */
    public CouponDetail coupon_detail;

    /**
     * 是否已评价
     */
    public String is_comment;

    /**
     * 司机级别
     */
    public String level;

    /**
     * 是否金牌司机
     */
    public boolean is_jinpai;
    /**
     * 账户余额
     */
    public double user_money;
    /**
     * 订单价格
     */
    public int price;
    /**
     * 券账户余额
     */
    public double cash_card_balance;
    /**
     * 司机完成时间
     */
    public String end_time;
    /**
     * 等待时间
     */
    public String waiting_time;
    /**
     * 总用时
     */
    public String time_cost;

    public String subsidy_back;
    /**
     * 超里程
     */
    public String kilo_fee;
    /**
     * 等待费
     */
    public String waiting_fee;
    /**
     * 打赏
     */
    public String tip;

    /*
     * 订单类型
     */
    public String source;

    /*
     * 订单应用市场
     */
    public String channel;

    /**
     * Coupon amount as a whole int plus its name; toString prints both and is used inside
     * OrderDetailBean.toString.
     */
    public static class CouponDetail implements Serializable{

        public int money;
        public String name;

        @Override
        public String toString() {
            return "CouponDetail{" +
                    "money=" + money +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    //补贴的文案字段
    public String subsidy;
    public String castType;
    // 客服电话
    public String contactPhone;

    //活动的信息封装
    public ShareActivityInfo shareActivityInfo;
    /**
     * 收费明细
     */
    public List<FeeItem> collectionFeeList;
    /**
     * Settlement fee lines, kept apart from the collection lines above; both lists are set only by
     * the constructor or by direct assignment.
     */
    public List<FeeItem> settleFeeList;

    public PromoTextInfo mBonusInfo;
    public ShareInfo mShareInfo;
    public AdStatusResult mCancelInfo;
    /**
     * Cancellation fee details typed as OrderInfo2; OrderFeeDetail uses a different CancelFeeInfo
     * type for its field of the same meaning.
     */
    public OrderInfo2 cancelFeeDetail; // 取消订单收费详情

    /**
     * The int cast drops the fraction toward zero: 12.9 gives "12" and -3.7 gives "-3".
     */
    public String  getDisplayCashCardBalance() {

        return String.valueOf((int)cash_card_balance);
    }

    /**
     * Returned unchanged, so a null income stays null rather than becoming the string "null".
     */
    public String getDisplayIncome() {

        return income;
    }

    /**
     * price is already an int, so no rounding happens here, unlike the double-based getters.
     */
    public String getDisplayPrice() {
        return String.valueOf(price);
    }

    /**
     * Same truncation as the cash card balance: a balance of 99.99 shows as "99".
     */
    public String getDisplayUseMoney() {


        return String.valueOf((int)user_money);
    }

    /**
     * A vip discount of 5.5 shows as "5"; the fraction is dropped, not rounded.
     */
    public String  getDisplayVip() {
        return String.valueOf((int)vip);
    }

    /**
     * One fee line as a key/value pair, mapped by Gson from key and value. The empty constructor
     * leaves both fields null.
     */
    public static class FeeItem implements Serializable{
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;

        public  FeeItem(){}
        public FeeItem(String key, String value){
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Doubles print in full here (12.9 stays 12.9), unlike the truncated getDisplay values.
     */
    @Override
    public String toString() {
        return "OrderDetailBean{" +
                "order_id='" + order_id + '\'' +
                ", start_time='" + start_time + '\'' +
                ", serve_time='" + serve_time + '\'' +
                ", income=" + income +
                ", distance='" + distance + '\'' +
                ", driver_id='" + driver_id + '\'' +
                ", location_start='" + location_start + '\'' +
                ", location_end='" + location_end + '\'' +
                ", vip=" + vip +
                ", is_comment='" + is_comment + '\'' +
                ", level='" + level + '\'' +
                ", user_money=" + user_money +
                ", price=" + price +
                ", cash_card_balance=" + cash_card_balance +
                ", end_time='" + end_time + '\'' +
                ", waiting_time='" + waiting_time + '\'' +
                ", time_cost='" + time_cost + '\'' +
                ", subsidy_back='" + subsidy_back + '\'' +
                ", kilo_fee='" + kilo_fee + '\'' +
                ", waiting_fee='" + waiting_fee + '\'' +
                ", tip='" + tip + '\'' +
                ", source='" + source + '\'' +
                ", channel='" + channel + '\'' +
                ", coupon_detail=" + coupon_detail +
                ", subsidy='" + subsidy + '\'' +
                ", castType='" + castType + '\'' +
                ", shareActivityInfo=" + shareActivityInfo +
                ", settleFeeList=" + settleFeeList +
                ", collectionFeeList=" + collectionFeeList +
                '}';
    }

    /**
     * Assigns each argument to the field of the same name. In the parameter list subsidy comes
     * before subsidy_back, unlike the field order, so positional callers must follow the
     * parameters. Lists and nested objects are stored as the references passed in, so later
     * changes made by the caller show through.
     */
    public OrderDetailBean(String order_id, String start_time, String create_time, String serve_time, String income, String distance, String driver_id, String location_start, String location_end, double vip, CouponDetail coupon_detail, String is_comment, String level, boolean is_jinpai, double user_money, int price, double cash_card_balance, String end_time, String waiting_time, String time_cost, String subsidy, String subsidy_back, String kilo_fee, String waiting_fee, String tip, String source, String channel, String castType, String contactPhone, ShareActivityInfo shareActivityInfo, List<FeeItem> collectionFeeList, List<FeeItem> settleFeeList, PromoTextInfo mBonusInfo, ShareInfo mShareInfo, AdStatusResult mCancelInfo, OrderInfo2 cancelFeeDetail) {
        this.order_id = order_id;
        this.start_time = start_time;
        this.create_time = create_time;
        this.serve_time = serve_time;
        this.income = income;
        this.distance = distance;
        this.driver_id = driver_id;
        this.location_start = location_start;
        this.location_end = location_end;
        this.vip = vip;
        this.coupon_detail = coupon_detail;
        this.is_comment = is_comment;
        this.level = level;
        this.is_jinpai = is_jinpai;
        this.user_money = user_money;
        this.price = price;
        this.cash_card_balance = cash_card_balance;
        this.end_time = end_time;
        this.waiting_time = waiting_time;
        this.time_cost = time_cost;
        this.subsidy = subsidy;
        this.subsidy_back = subsidy_back;
        this.kilo_fee = kilo_fee;
        this.waiting_fee = waiting_fee;
        this.tip = tip;
        this.source = source;
        this.channel = channel;
        this.castType = castType;
        this.contactPhone = contactPhone;
        this.shareActivityInfo = shareActivityInfo;
        this.collectionFeeList = collectionFeeList;
        this.settleFeeList = settleFeeList;
        this.mBonusInfo = mBonusInfo;
        this.mShareInfo = mShareInfo;
        this.mCancelInfo = mCancelInfo;
        this.cancelFeeDetail = cancelFeeDetail;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false) so that fields can be filled one
     * at a time.
     */
    public OrderDetailBean() {

    }
}
