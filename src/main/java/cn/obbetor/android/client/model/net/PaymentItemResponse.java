/*
 * One payment-method entry; the Integer fields stay null when Gson finds no detail, type, sort_id
 * or default key.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

public class PaymentItemResponse extends BaseActivityInfo {
    @SerializedName("detail")
    public String detail;
    @SerializedName("type")
    public Integer payType;
    @SerializedName("sort_id")
    public Integer sortId;
    @SerializedName("default")
    public Integer isDefault;


}
