/*
 * Wraps a list of DriverLocation entries.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import cn.obbetor.android.client.module.shouqi.data.DriverLocation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemListResponse extends BaseResponse {

    @SerializedName("data")
    public List<DriverLocation> data;

    /**
     * Returns the entry at index 0. It returns null for both a missing and an empty list, so
     * callers cannot tell those two cases apart.
     */
    public DriverLocation getFirstItem() {
        if (hasItems()) {
            return data.get(0);
        }
        return null;
    }

    public boolean hasItems() {
        return data != null && data.size() > 0;
    }
}
