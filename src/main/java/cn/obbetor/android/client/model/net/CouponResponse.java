/*
 * Models one coupon from the server, with constants for its category, calculation kind, usage
 * status, disable reason and channel limit. getCouponMoney turns the coupon into a deduction for a
 * given order amount. getText, getTextValue and getTextName build the label shown for it, coloured
 * by whether the coupon is in use. Two coupons count as equal when their ids match.
 */
package cn.obbetor.android.client.model.net;

import android.text.Html;
import android.text.Spanned;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.util.AppUtil;

import com.google.gson.annotations.SerializedName;

public class CouponResponse extends BaseActivityInfo {
    /**
     * String category codes. They are separate from the int calculation kinds below, which are the
     * ones compared with couponType.
     */
    public final static String COUPON_TYPE_COMMON = "0";
    public final static String COUPON_TYPE_APPOINTMENT = "1";
    public final static String COUPON_TYPE_LONGDISTANCE = "2";
    public final static String COUPON_TYPE_FEMALE = "3";
    public final static String COUPON_TYPE_ALL = "all";

    /**
     * Only DISCOUNT gets its own branch in this class. Every other couponType value, random
     * included, is handled as a fixed amount taken from couponMoney.
     */
    public final static int COUPON_TYPE_AMOUNT = 1; // 满减
    public final static int COUPON_TYPE_DISCOUNT = 2;// 打折
    public final static int COUPON_TYPE_RANDOM = 3; // 随机减

    @SerializedName("id")
    public String couponId;

    @SerializedName("name")
    public String couponName;

    @SerializedName("remark")
    public String couponDetail;
    @SerializedName("money")
    public String couponMoney;

    /**
     * Has no SerializedName and starts out false. It holds view state rather than a named server
     * field.
     */
    public boolean isVisible = false;

    @SerializedName("left_image")
    public String leftImage;

    @SerializedName("unit_for_show_new")
    public String unitForShowNew;
    @SerializedName("unit_for_show")
    public String unitForShow;
    @SerializedName("number_for_show")
    public String numberForShow;

    @SerializedName("effective_date")
    public String useTimeStart;

    @SerializedName("limit_time")
    public String useTimeEnd;

    @SerializedName("city_id")
    public String cityId;
    @SerializedName("status")
    public int useStatus;// 1 可以使用 2 已使用 3 已过期
    @SerializedName("is_disable")
    public int disableStatus;  // 1 该代驾点不支持  2时间不支持使用

    @SerializedName("valid_time")
    public String validTime;

    @SerializedName("channel_limited")
    public String limitChannelId;

    @SerializedName("bonus_type")
    public int couponType;// 1 满减 2 打折 3 随机减

    @SerializedName("rmb")
    public String rmb;

    @SerializedName("sn")
    public String couponSN;
    public boolean isCouponChanged;

    /**
     * Caps the deduction of a discount coupon and is the amount displayed for one. The int casts
     * drop any fractional part, so 5.9 shows and caps as 5.
     */
    @SerializedName("max_amount")
    public float maxAmount;

    /**
     * Read on a ten-point scale by getCouponMoney. A rate of 8 means the customer pays 80%, so 20%
     * of the order is deducted.
     */
    @SerializedName("discount")
    public float discountRate;

    public static final int DISABLE_STATUS_REGION_DISABLE = 1;
    public static final int DISABLE_STATUS_TIME_DISABLE = 2;

    public static final int USE_STATUS_AVALIABLE = 1;
    public static final int USE_STATUS_USED = 2;
    public static final int USE_STATUS_EXPIRED = 3;

    public static final int CHANNEL_NO_AVALIABLE_FOR400 = 1;// 400平台不支持
    public static final int CHANNEL_NO_LIMITED = 2;// 不限
    public static final int CHANNEL_LIMITED_ONLY_H5 = 3;// 3 只支持H5页面下单使用
    public static final int CHANNEL_LIMITED_ONLY_APP = 4;// 4 只支持App下单使用

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CouponResponse)) {
            return false;
        }
        CouponResponse c = (CouponResponse) o;
        // Equality is by id alone. couponId must be non-null on the receiving side, or this line
        // throws.
        return couponId.equals(c.couponId);
    }

    /**
     * Returns the deduction in whole units. Discount example: order 57 at rate 8.5 gives floor(57
     * × 0.15) = floor(8.55) = 8, and a maxAmount of 5 then caps it to 5. Every other kind returns
     * couponMoney as converted by AppUtil.toMoneyInt and ignores orderMoney.
     */
    public int getCouponMoney(int orderMoney) {
        if (couponType == COUPON_TYPE_DISCOUNT) {
            int money = (int) Math.floor(orderMoney * (double) ((10 - this.discountRate) / 10));
            return money > (int) maxAmount ? (int) maxAmount : money;
        } else {
            return AppUtil.toMoneyInt(couponMoney);
        }
    }

    /**
     * Builds an HTML string: the label from getTextName, then the amount in bold, green when isUse
     * is true and orange otherwise. It is then parsed into a Spanned. Discount coupons show the
     * capped maxAmount plus 元, and all others show numberForShow followed by unitForShow.
     */
    public Spanned getText(boolean isUse) {
        String MONEY_YELLOW = "<b><font color='#ff6113'>";
        String MONEY_GREEN = "<b><font color='#56c076'>";
        String MONEY_POSTFIX = "</font></b>";
        StringBuilder builder = new StringBuilder();
        builder.append(getTextName(isUse));
        if (isUse) {
            builder.append(MONEY_GREEN).append(couponType == COUPON_TYPE_DISCOUNT ? ((int) maxAmount) + "元" : numberForShow + unitForShow).append(MONEY_POSTFIX);
        } else {
            builder.append(MONEY_YELLOW).append(couponType == COUPON_TYPE_DISCOUNT ? ((int) maxAmount) + "元" : numberForShow + unitForShow).append(MONEY_POSTFIX);
        }
        return Html.fromHtml(builder.toString());
    }

    /**
     * Both branches of the isUse test produce the same text: the plain amount, with no label and
     * no colour.
     */
    public Spanned getTextValue(boolean isUse) {

        return Html.fromHtml(isUse ?
                (couponType == COUPON_TYPE_DISCOUNT ? (int) this.maxAmount + "元" : this.numberForShow + this.unitForShow)
                : (couponType == COUPON_TYPE_DISCOUNT ? (int) this.maxAmount + "元" : this.numberForShow + this.unitForShow));
    }

    /**
     * Discount coupons get a "maximum deduction" label, which is longer when isUse is false. Every
     * other kind gets the same "instant reduction" label whatever isUse is.
     */
    public String getTextName(boolean isUse) {
        return couponType == COUPON_TYPE_DISCOUNT ? (isUse ? "最高抵扣" : "优惠券最高抵扣") : "立减";
    }

}
