package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.model.EcoinInfo;

/** One line of an order's fee detail ("fee_detail"), found by its type; coupon lines carry the coupon texts. */
public class FeeDetailItem extends EcoinInfo {

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("amount")
    public float amount;

    @SerializedName("unit")
    public String unit;

    @SerializedName("remark")
    public String remark;

    @SerializedName("coupon_discount")
    public int couponDiscount;

    @SerializedName("coupon_title")
    public String couponTitle;

    @SerializedName("coupon_subtitle")
    public String couponSubtitle;
}
