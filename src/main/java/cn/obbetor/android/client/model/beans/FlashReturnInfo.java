/*
 * Adds phone, token and an isNew flag, each read by Gson from the key of the same name, to the
 * fields of BaseActivityInfo.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

public class FlashReturnInfo extends BaseActivityInfo {
    @SerializedName("phone")
    public String phone;
    @SerializedName("token")
    public String token;
    @SerializedName("isNew")
    public boolean isNew; // true：新客户, false:老客户
}
