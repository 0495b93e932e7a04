/*
 * Adds a single status string, read by Gson from the key status, to the BaseActivityInfo fields.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

public class StatusResponse extends BaseActivityInfo{

    @SerializedName("status")
    public String status;
}
