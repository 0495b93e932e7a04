package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * desc : data class for server api cancel order info
 */
public class DaijiaOrderCancelInfo implements Serializable {

    @SerializedName("has_fee")
    public int hasFee;// cancel fee code


    /**
     * The amount is a float, taken straight from the server's total_cost.
     */
    @SerializedName("total_cost")
    public float totalCost;// cancel total money

    @SerializedName("detail_url")
    public String detailUrl;// cancel fee detail url

    @SerializedName("url")
    public String cancelRuleUrl; // cancel rule url

    @SerializedName("prepay_url")
    public String prepayUrl;// cancel fee pre pay url

    @SerializedName("cancel_reason")
    public String cancelReason;// cancel cancelReason

    @SerializedName("name")
    public String driverName; // driver name

    @SerializedName("cancel_message")
    public String cancelMessage;

    /**
     * True only for code 1. Every other code, including 0 when the key is absent, means no fee is
     * charged.
     */
    public boolean isFeeCharged() {
        return hasFee == 1;
    }

    @Override
    public String toString() {
        return "DaijiaOrderCancelInfo{" +
                "hasFee=" + hasFee +
                ", cancelTotalMoney=" + totalCost +
                ", cancelDetailUrl='" + detailUrl + '\'' +
                ", cancelRuleUrl='" + cancelRuleUrl + '\'' +
                ", prepayUrl='" + prepayUrl + '\'' +
                ", cancelReason='" + cancelReason + '\'' +
                ", driverName='" + driverName + '\'' +
                ", cancelMsg='" + cancelMessage + '\'' +
                '}';
    }


}
