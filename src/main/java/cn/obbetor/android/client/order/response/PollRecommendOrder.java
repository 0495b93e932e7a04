/*
 * Gson fills the fields from the listed JSON keys. The private fields can be read only through
 * getters, while the two dispatch texts are also public.
 */
package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A recommended special-price order offered while the order is dispatched. */
public class PollRecommendOrder implements Serializable {
    /**
     * Holds a whole number only, and stays 0 when the key is absent.
     */
    @SerializedName("money")
    private int money;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("btn_title")
    private String btnTitle;
    /**
     * Uses the same keys as PollDispatchInfo, so one answer can fill either class.
     */
    @SerializedName("order_dispatch_title")
    public String dispatchTitle;
    @SerializedName("order_dispatch_desc")
    public String dispatchDesc;

    public int getMoney() { return money; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getBtnTitle() { return btnTitle; }
    public String getOrderDispatchTitle() { return dispatchTitle; }
    public String getOrderDispatchDesc() { return dispatchDesc; }
}
