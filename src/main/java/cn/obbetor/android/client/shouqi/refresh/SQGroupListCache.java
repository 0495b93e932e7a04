/*
 * Stores the car group list response through StorageNew, serialized with the shared Gson instance
 * under a fixed key, and looks up a category's selectedImgUrl from it. One shared instance is
 * reached through getInstance.
 */
package cn.obbetor.android.client.shouqi.refresh;

import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.shouqi.api.response.SQGroupListResponse;
import cn.obbetor.android.client.module.shouqi.data.ItemCategory;

public class SQGroupListCache {

    /**
     * Creates the shared instance on first use; synchronized so parallel first calls end up with
     * one object.
     */
    public static synchronized SQGroupListCache getInstance() {
        if (instance == null) {
            instance = new SQGroupListCache();
        }
        return instance;
    }

    private static SQGroupListCache instance;

    public StorageNew<SQGroupListResponse> groupListStorage;

    public SQGroupListCache() {
        groupListStorage = new StorageNew<SQGroupListResponse>(AppGlobals.gson,
                SQGroupListResponse.class, "cn.obbetor.android.client.shouqi.SQGroupListResponse");
    }

    public void saveGroupList(SQGroupListResponse response) {
        groupListStorage.save(response);
    }

    /**
     * Only the first Data entry is searched. Returns the selectedImgUrl of the first item whose
     * categoryName equals the argument, or "" when nothing is stored, a list is empty or no item
     * matches.
     */
    public String getCarGroupName(String categoryName) {
        SQGroupListResponse response = groupListStorage.get();
        if (null != response && null != response.data && response.data.size() > 0
                && null != response.data.get(0)) {
            SQGroupListResponse.Data data = response.data.get(0);
            if (null != data.carGroupList && data.carGroupList.size() > 0) {
                for (ItemCategory item : data.carGroupList) {
                    if (item.categoryName.equals(categoryName)) {
                        return item.selectedImgUrl;
                    }
                }
            }
        }
        return "";
    }
}
