package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The coupon an estimate applies: its number (sn), id and value. */
public class BonusInfo implements Serializable {
    @SerializedName("bonus_sn")
    public String bonus_sn;
    @SerializedName("bonus_id")
    public String bonus_id;
    @SerializedName("bonus_name")
    public String bonus_name;
    @SerializedName("money")
    public String money;
    @SerializedName("title")
    public String title;
}
