/*
 * Response model whose JSON "points" array is read into a list of Point records.
 */
package cn.obbetor.android.client.module.park.data.response;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressInfo extends BaseActivityInfo {
    @SerializedName("points")
    public List<Point> pointList;

}
