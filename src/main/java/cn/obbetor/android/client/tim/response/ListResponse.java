/*
 * Response model that adds a list of strings under the JSON key data to the fields inherited from
 * BaseActivityInfo.
 */
package cn.obbetor.android.client.tim.response;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListResponse extends BaseActivityInfo implements Serializable {

    private static final long serialVersionUID = -6443586666621366660L;

    @SerializedName("data")
    public List<String> data;

}
