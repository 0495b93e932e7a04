/*
 * Gson maps a response's "data" array onto a list of ContactInfo, beside whatever BaseActivityInfo
 * declares.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactResponse extends BaseActivityInfo {
    @SerializedName("data")
    public List<ContactInfo> contacts;
}
