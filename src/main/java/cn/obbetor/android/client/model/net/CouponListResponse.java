/*
 * Response envelope whose data array Gson parses into a list of CouponResponse entries, next to
 * whatever BaseActivityInfo carries.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CouponListResponse extends BaseActivityInfo implements Serializable {

    @SerializedName("data")
    public List<CouponResponse> couponList;
}
