package cn.obbetor.android.client.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** E-coins usable on an order: the most usable, the step, and the amount used. */
public class EcoinInfo implements Serializable {
    @SerializedName("max_amount")
    private int maxAmount;
    @SerializedName("rate")
    private int rate = 1;
    @SerializedName("used_amount")
    private int usedAmount;

    public int getMaxAmount() { return maxAmount; }
    public int getRate() { return rate; }
    public int getUsedAmount() { return usedAmount; }
}
