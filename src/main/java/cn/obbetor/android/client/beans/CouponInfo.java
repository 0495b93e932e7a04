/*
 * Gson fills this bean through the @SerializedName keys, keeping each value as the server's
 * string; isSelected has no JSON name of its own and records the screen's choice.
 */
package cn.obbetor.android.client.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A coupon of the customer (older coupon screens). */
public class CouponInfo implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("sn")
    private String sn;
    @SerializedName("name")
    private String name;
    /**
     * A string, so callers must parse it before doing arithmetic.
     */
    @SerializedName("money")
    private String money;
    /** "1" usable. */
    @SerializedName("status")
    private String status;
    /**
     * Java names differ from the keys here: limit_time lands in effTime.
     */
    @SerializedName("limit_time")
    private String effTime;
    /**
     * And remark lands in disc.
     */
    @SerializedName("remark")
    private String disc;
    /** "2" a discount coupon (discount, capped at maxAmount). */
    @SerializedName("bonus_type")
    private String bonusType;
    @SerializedName("discount")
    private String discount;
    @SerializedName("max_amount")
    private String maxAmount;
    private boolean isSelected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getEffTime() { return effTime; }
    public void setEffTime(String effTime) { this.effTime = effTime; }
    public String getDisc() { return disc; }
    public void setDisc(String disc) { this.disc = disc; }
    /**
     * bonusType, discount and maxAmount have getters only, so only Gson sets them.
     */
    public String getBonusType() { return bonusType; }
    public String getDiscount() { return discount; }
    public String getMaxAmount() { return maxAmount; }
    /**
     * Named getIsSelected rather than isSelected.
     */
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
}
