/*
 * One balance record read by Gson. Every value, amount and balance included, stays a String as
 * received, so sums or signs must be parsed by the caller. id is public while the rest are private
 * behind getters.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One balance record. */
public class TransactionInfo implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("amount")
    private String amount;
    @SerializedName("balance")
    private String balance;
    /**
     * trans_type and source are stored as the server's raw text; this class does not interpret
     * them.
     */
    @SerializedName("trans_type")
    private String transType;
    @SerializedName("trans_order_id")
    private String transOrderId;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("description")
    private String description;
    @SerializedName("source")
    private String source;
    @SerializedName("remark")
    private String remark;

    /**
     * Each getter returns its field unchanged, and any of them can be null when the key was
     * absent.
     */
    public String getId() { return id; }
    public String getAmount() { return amount; }
    public String getBalance() { return balance; }
    public String getTransType() { return transType; }
    public String getTransOrderId() { return transOrderId; }
    public String getCreateTime() { return createTime; }
    public String getDescription() { return description; }
    public String getSource() { return source; }
    public String getRemark() { return remark; }
}
