package cn.obbetor.android.client.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Account facts used when ordering: identity and female-driver checks, car, e-coin balance. */
public class UserAccount implements Serializable {
    @SerializedName("phone")
    public String phone;
    @SerializedName("car_info")
    public String carInfo;
    @SerializedName("ecoin_balance")
    public String ecoinBalance;
    /** 1 when the identity card is verified. */
    @SerializedName("id_verified")
    public int idVerified;
    /** 1 when verified as a woman (for female drivers). */
    @SerializedName("female_verified")
    public int femaleVerified;

    public boolean isIdVerified() { return idVerified == 1; }
    public boolean isFemaleVerified() { return femaleVerified == 1; }
}
