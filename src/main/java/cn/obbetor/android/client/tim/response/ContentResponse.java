/*
 * Response model that adds one ContentItem under the JSON key data to the fields of
 * BaseActivityInfo.
 */
package cn.obbetor.android.client.tim.response;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentResponse extends BaseActivityInfo implements Serializable {

    private static final long serialVersionUID = -6443581116621366660L;

    @SerializedName("data")
    public ContentItem data;
}
