/*
 * Carries the details of a finished order for display: times, distance, locations, money amounts,
 * coupon, fee lists, bonus and share data. An instance is filled either through the all-values
 * constructor or by assigning the public fields after the empty one. The getDisplay methods turn
 * the numeric amounts into text, cutting the double ones down to whole numbers, and toString gives
 * a debug dump.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {
    public String order_id;
    public String start_time;
    public String serve_time;
    public int income;
    public String distance;
    public String driver_id;
    public String location_start;
    public String location_end;
    public double vip;
    public CouponDetail coupon_detail;
    public String is_comment;
    public String level;
    public double user_money;
    public int price;
    public double cash_card_balance;//现金卡余额

    public String end_time;
    public String waiting_time;
    public String time_cost;

    public String subsidy;//返利
    public String subsidy_back;
    
    public String kilo_fee;
    public String waiting_fee;
    public String tip;

    public String source;

    public String channel;

    public String castType;//订单支付类型

    public ShareActivityInfo shareActivityInfo;//分享显示信息

    /**
     * Both lists stay null when the empty constructor is used, since neither gets a list of its
     * own.
     */
    public List<FeeItem> settleFeeList;
    public List<FeeItem> collectionFeeList;

    public BonusInfo mBonusInfo;
    public ShareInfo mShareInfo;

    /**
     * Leaves all fields at Java defaults, for callers that assign the public fields one by one.
     */
    public OrderDetailBean() {
    	
	}

    /**
     * The two fee lists are taken collection first, then settle, the reverse of their field order,
     * so callers must pass them in that order. The last argument, shareInfo, is stored as
     * mShareInfo.
     */
    public OrderDetailBean(String order_id, String start_time,
                           String serve_time, int income, String distance,
                           String driver_id, String location_start,
                           String location_end, double vip, CouponDetail coupon_detail,
                           String is_comment, String level, double user_money,
                           int price, double cash_card_balance, String end_time, String waiting_time,
                           String time_cost, String subsidy,String subsidy_back,String kilo_fee,
                           String waiting_fee, String tip, String source, String channel,
                           String castType, ShareActivityInfo shareActivityInfo,
                           List<FeeItem> collectionFeeList, List<FeeItem> settleFeeList,BonusInfo mBonusInfo,ShareInfo shareInfo){
        this.order_id = order_id;
        this.start_time = start_time;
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
        this.user_money = user_money;
        this.price = price;
        this.cash_card_balance = cash_card_balance;
        this.end_time = end_time;
        this.waiting_time = waiting_time;
        this.time_cost = time_cost;
        this.subsidy = subsidy;
        this.subsidy_back =subsidy_back;
        this.kilo_fee = kilo_fee;
        this.waiting_fee = waiting_fee;
        this.tip = tip;
        this.source = source;
        this.channel = channel;
        this.castType = castType;
        this.shareActivityInfo = shareActivityInfo;
        this.collectionFeeList = collectionFeeList;
        this.settleFeeList = settleFeeList;
        this.mBonusInfo = mBonusInfo;
        this.mShareInfo = shareInfo;
    }

	/**
	 * Coupon amount and name, assigned directly since there is no constructor; its toString is
	 * used inside the order's own toString.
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

    /**
     * Income is already an int, so this is its plain decimal text: 38 becomes "38".
     */
    public String getDisplayIncome(){
        return String.valueOf(income);
    }

    /**
     * The cast drops the fraction toward zero: a vip of 12.8 shows "12" and -3.7 shows "-3".
     */
    public String getDisplayVip(){
        return String.valueOf((int)vip);
    }

    /**
     * Same truncation as getDisplayVip, so 99.99 of user money shows "99", not "100".
     */
    public String getDisplayUseMoney(){
        return String.valueOf((int)user_money);
    }

    public String getDisplayPrice(){
        return String.valueOf(price);
    }

    /**
     * Also truncates, so a balance of 0.5 shows "0".
     */
    public String getDisplayCashCardBalance(){
        return String.valueOf((int)cash_card_balance);
    }

    @Override
    public String toString() {
        // Includes the coupon and both fee lists through their own toString methods and prints
        // null for unset objects; mBonusInfo and mShareInfo are not included.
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
     * A label and value pair for one fee line. OrderFeeDetail creates these from JSON key and
     * value entries, and the empty constructor leaves both null.
     */
    public static class FeeItem implements Serializable {
        public String key;
        public String value;

        public FeeItem() {

        }

        public FeeItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "FeeItem{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
