/*
 * Mutable, serializable set of parameters for submitting an order. It holds the chosen driver,
 * mobile and owner number, the order source and customer level, and a flag for a changed source.
 * It also holds the selected coupons, the bonus choice and the cash-pay flag. Each field is set
 * and read through its own setter and getter, with no checks or links between fields.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.beans.CouponInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSubmit implements Serializable {
    /**
     * 提交时参数
     */
    private String driverId;
    private String mobile;
    private OrderSource source;
    /**
     * Serializing this object also serializes this field and the coupon list, so their types must
     * be serializable too.
     */
    private OrderCustomerLevelBlack customerLevelBlack;
    private boolean changeSource;
    /**
     * Stored as the reference passed to the setter; later changes to that list show through the
     * getter.
     */
    private ArrayList<CouponInfo> selectedCouponList;

    public String getMobile() {
        return mobile;
    }

    /**
     * 机主号码
     */
    private int number;

    public String getBonusName() {
        return bonusName;
    }

    /**
     * 回调信息
     */

    private boolean isUseBonus = true;
    /**
     * Left null until setBonusSN is called.
     */
    private String bonusSN;
    /**
     * Starts empty, so getBonusName returns a non-null value unless a caller sets null.
     */
    private String bonusName = "";
    private boolean isCashPay;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isUseBonus() {
        return isUseBonus;
    }

    /**
     * isUseBonus starts true, so bonus use stays on until this is called with false.
     */
    public void setIsUseBonus(boolean isUseBonus) {
        this.isUseBonus = isUseBonus;
    }

    public String getBonusSN() {
        return bonusSN;
    }

    public void setBonusSN(String bonusSN) {
        this.bonusSN = bonusSN;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public OrderSource getSource() {
        return source;
    }

    public void setSource(OrderSource source) {
        this.source = source;
    }

    public boolean isCashPay() {
        return isCashPay;
    }

    public void setIsCashPay(boolean isCashPay) {
        this.isCashPay = isCashPay;
    }

    public OrderCustomerLevelBlack getCustomerLevelBlack() {
        return customerLevelBlack;
    }

    public void setCustomerLevelBlack(OrderCustomerLevelBlack customerLevelBlack) {
        this.customerLevelBlack = customerLevelBlack;
    }

    public boolean isChangeSource() {
        return changeSource;
    }

    public void setChangeSource(boolean changeSource) {
        this.changeSource = changeSource;
    }

    public ArrayList<CouponInfo> getSelectedCouponList() {
        return selectedCouponList;
    }

    public void setSelectedCouponList(ArrayList<CouponInfo> selectedCouponList) {
        this.selectedCouponList = selectedCouponList;
    }
}
