/*
 * Gson reads total, drive_distance, adjustment_fee and collection_fee. total and the distance stay
 * as text, while the adjustment is an int in fen.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The running fee of an order in progress. */
public class OrderFee implements Serializable {
    @SerializedName("total")
    public String total;
    @SerializedName("drive_distance")
    public String driveDistance;
    /** Fen. */
    @SerializedName("adjustment_fee")
    public int adjustmentFee;
    @SerializedName("collection_fee")
    public List<OrderDetailBean.FeeItem> collectionFee;

    /**
     * Returns total exactly as received, with no formatting or parsing.
     */
    public String getTotalFee() {
        return total;
    }
}
