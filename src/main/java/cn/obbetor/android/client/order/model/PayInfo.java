/*
 * Carries payment screen data on top of the BaseActivityInfo fields: a title and description text,
 * the list of payment types, and a PayItem with the amounts. payTypeList is kept as a raw
 * JsonArray, so its elements are not mapped to any type and callers read them from the JSON
 * directly.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

public class PayInfo  extends BaseActivityInfo {

    @SerializedName("pay_text")
    public PayText payText;

    /**
     * 支付方式列表
     * */
    @SerializedName("pay_type_list")
    public JsonArray payTypeList;

    @SerializedName("pay_item")
    public PayItem payItem;

    public PayItem getPayItem() {
        return payItem;
    }

    public JsonArray getPayTypeList() {
        return payTypeList;
    }

    public void setPayItem(PayItem payItem) {
        this.payItem = payItem;
    }

    public void setPayTypeList(JsonArray payTypeList) {
        this.payTypeList = payTypeList;
    }

    public static class PayText implements Serializable {
        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;
    }

    /**
     * Amounts are floats filled by Gson, so each is 0.0 when its key is missing.
     */
    public static class PayItem implements Serializable{
        @SerializedName("total_fee")
        public float totalFee;

        @SerializedName("need_pay")
        public float needPay;

        @SerializedName("balance_pay")
        public float balancePay;

        public float getBalancePay() {
            return balancePay;
        }

        public float getNeedPay() {
            return needPay;
        }

        public float getTotalFee() {
            return totalFee;
        }

        /**
         * The setters take int while the fields are float, so they can store only whole amounts.
         * For example, setNeedPay(12) stores 12.0, whereas only JSON parsing can give a value such
         * as 12.5.
         */
        public void setBalancePay(int balancePay) {
            this.balancePay = balancePay;
        }

        public void setNeedPay(int needPay) {
            this.needPay = needPay;
        }

        public void setTotalFee(int totalFee) {
            this.totalFee = totalFee;
        }

    }

}
