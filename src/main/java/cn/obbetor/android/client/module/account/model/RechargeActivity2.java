/*
 * Gson-mapped recharge offer: a list of RechargeOption amounts together with the activity page
 * URL, account name, title and an integer amount range. It can be filled by Gson through the empty
 * constructor, or built in code with every field through the second constructor, which stores the
 * options list it is given rather than a copy.
 */
package cn.obbetor.android.client.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The recharge offer: amounts to choose from, and the activity page. */
public class RechargeActivity2 implements Serializable {
    @SerializedName("options")
    public List<RechargeOption> options;
    @SerializedName("activity_url")
    public String activityUrl;
    @SerializedName("account_name")
    public String accountName;
    @SerializedName("title")
    public String title;
    /** Yuan. */
    @SerializedName("min_amount")
    public int minAmount;
    @SerializedName("max_amount")
    public int maxAmount;

    public RechargeActivity2() {
    }

    public RechargeActivity2(String activityUrl, String accountName, String title, int minAmount, int maxAmount,
                             List<RechargeOption> options) {
        this.activityUrl = activityUrl;
        this.accountName = accountName;
        this.title = title;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.options = options;
    }

    /**
     * Valid only when options holds at least one item. Null or empty options make the offer
     * invalid, whatever the URL, title and range hold.
     */
    public boolean isValid() {
        return options != null && !options.isEmpty();
    }

    /**
     * One choosable amount, with amount kept as a string. The only constructor takes title, amount
     * and desc, so imageUrl stays null unless Gson or a caller sets it.
     */
    public static class RechargeOption implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("amount")
        public String amount;
        @SerializedName("desc")
        public String desc;
        @SerializedName("image_url")
        public String imageUrl;

        public RechargeOption(String title, String amount, String desc) {
            this.title = title;
            this.amount = amount;
            this.desc = desc;
        }
    }
}
