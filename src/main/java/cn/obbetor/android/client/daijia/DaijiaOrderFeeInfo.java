/*
 * Extends the equity data with an order's fee totals, a fee-detail list and tip info, and answers
 * lookups into that list by fee type. Every lookup walks feeDetails in order, skips null entries
 * and entries with an empty type, and returns a field of the first item whose type equals the key.
 * When the list is null or empty, or no item matches, each lookup returns a neutral default: null
 * for the item, 0 for amounts and the empty string for text. Equality and hashing come from
 * DaijiaEquityInfo and look only at its four fields.
 */
package cn.obbetor.android.client.daijia;

import android.text.TextUtils;

import cn.obbetor.android.client.model.beans.OrderFeeDetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc : data class for server api order fee info
 */
public class DaijiaOrderFeeInfo extends DaijiaEquityInfo {

    /**
     * Type keys compared against FeeDetailItem.type; the coupon getters below use COUPON_FEE_TYPE
     * as their fixed key.
     */
    public static final String TOTAL_FEE_TYPE = "total";
    public static final String COUPON_FEE_TYPE = "coupon_fee";
    public static final String ONLINE_TIP_TYPE = "online_tip";
    public static final String INTEGRAL_FEE_TYPE = "integral";
    public static final String PREPAY_FEE_TYPE = "prepay";

    @SerializedName("total")
    public float total; // 代驾费用
    @SerializedName("need_pay")
    public float needPay; //费用合计
    @SerializedName("detail_url")
    public String detailUrl; // 费用明细链接
    @SerializedName("fee_detail")
    public List<FeeDetailItem> feeDetails;

    @SerializedName("tip_info")
    public OrderFeeDetail.TipInfo tipInfo;

    /**
     * Returns the matching item itself, so a caller can read several of its fields after one scan;
     * a null or empty type yields null without scanning.
     */
    public FeeDetailItem findFeeItem(String type) {
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(type)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (type.equals(feeDetail.type)) {
                            return feeDetail;
                        }
                    }
                }
            }
        }
        return null;
    }

    // 获取费用金额
    public float getFeeAmount(String type) {
        // Example: with items of type total (amount 50) and coupon_fee (amount 10),
        // getFeeAmount(COUPON_FEE_TYPE) returns 10, while a type with no item, such as prepay,
        // returns 0, which cannot be told apart from a real zero amount.
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(type)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (type.equals(feeDetail.type)) {
                            return feeDetail.amount;
                        }
                    }
                }
            }
        }
        return 0;
    }

    // 获取费用备注
    public String getFeeRemark(String type) {
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(type)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (type.equals(feeDetail.type)) {
                            // Only the first item with this type is used, so duplicate types after
                            // it are never read here.
                            return feeDetail.remark;
                        }
                    }
                }
            }
        }
        // Empty string rather than null when the list is empty or nothing matches.
        return "";
    }

    // 获取费用名称
    public String getFeeTitle(String type) {
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(type)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (type.equals(feeDetail.type)) {
                            return feeDetail.title;
                        }
                    }
                }
            }
        }
        return "";
    }

    // 获取费用单位
    public String getFeeUnit(String type) {
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(type)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (type.equals(feeDetail.type)) {
                            return feeDetail.unit;
                        }
                    }
                }
            }
        }
        return "";
    }

    // 获取优惠券优惠金额
    public int getCouponDiscount() {
        // Same scan fixed to the coupon key; returns the item's int couponDiscount, or 0 when
        // there is no coupon item.
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(COUPON_FEE_TYPE)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (COUPON_FEE_TYPE.equals(feeDetail.type)) {
                            return feeDetail.couponDiscount;
                        }
                    }
                }
            }
        }
        return 0;
    }

    // 获取优惠券标题
    public String getCouponTitle() {
        // Reads couponTitle from the first coupon_fee item; any later coupon item is ignored.
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(COUPON_FEE_TYPE)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (COUPON_FEE_TYPE.equals(feeDetail.type)) {
                            return feeDetail.couponTitle;
                        }
                    }
                }
            }
        }
        return "";
    }


    // 获取优惠券副标题
    public String getCouponSubtitle() {
        // Returns couponSubtitle of the first coupon_fee item, or the empty string when the list
        // holds none.
        if (feeDetails != null && feeDetails.size() != 0) {
            if (!TextUtils.isEmpty(COUPON_FEE_TYPE)) {
                for (FeeDetailItem feeDetail : feeDetails) {
                    if (feeDetail != null
                            && !TextUtils.isEmpty(feeDetail.type)) {
                        if (COUPON_FEE_TYPE.equals(feeDetail.type)) {
                            return feeDetail.couponSubtitle;
                        }
                    }
                }
            }
        }
        return "";
    }

}
