/*
 * Holds the car group list for a city, with the city id and a timestamp that needsRefresh uses to
 * decide whether a cached copy must be reloaded. The groups sit in the first data entry under the
 * JSON key "1". The getters read them and adapt them into CarGroupItem rows.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import androidx.annotation.Keep;

import cn.obbetor.android.client.module.shouqi.data.ItemCategory;
import cn.obbetor.android.client.module.shouqi.ui.submit.SQCarGroupSelectView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SQGroupListResponse extends BaseResponse {

    private static final long SERIAL_VERSION = 6174157281422967222L;

    /**
     * 缓存说明
     */
    @SerializedName("lastSuccessTime")
    public long lastSuccessTime;
    @SerializedName("cityId")
    public String cityId;

    /**
     * 下单组别数据
     */
    @SerializedName("data")
    public List<Data> data;

    /**
     * 是否需要刷新缓存
     */
    public boolean needsRefresh(String cityId) {
        // True when more than 86,400,000 ms (24 hours) have passed since lastSuccessTime, the
        // given city differs, or there are no groups. An object whose lastSuccessTime is still 0
        // is therefore stale. The argument must be non-null because equals is called on it.
        return System.currentTimeMillis() - lastSuccessTime > 24 * 60 * 60 * 1000
                || !cityId.equals(this.cityId)
                || getCarGroupList() == null
                || getCarGroupList().size() <= 0;
    }

    /**
     * 获取下单的车辆组别
     */
    public List<ItemCategory> getCarGroupList() {
        // Returns null, not an empty list, when groups are missing. A present data list must have
        // a first entry.
        if (data != null && data.get(0).carGroupList != null) {
            return data.get(0).carGroupList;
        }
        return null;
    }

    /**
     * 获取车组id第一项
     */
    public String getFirstCarGroupId() {
        // The id is an int turned into text with String.valueOf; it returns null when there are no
        // groups.
        if (data != null && data.get(0).carGroupList != null && data.get(0).carGroupList.size() > 0) {
            return String.valueOf(data.get(0).carGroupList.get(0).categoryId);
        }
        return null;
    }

    public String getFirstCarGroupName() {
        if (data != null && data.get(0).carGroupList != null && data.get(0).carGroupList.size() > 0) {
            return data.get(0).carGroupList.get(0).categoryName;
        }
        return null;
    }

    /**
     * 下单车辆组别
     */
    public List<SQCarGroupSelectView.CarGroupItem> getCarGroupItems() {
        // Fields are copied under different names: categoryId becomes subtitle, categoryName
        // becomes name, imgUrl becomes code and selectedImgUrl becomes imageUrl. The result is
        // empty, never null, when there are no groups.
        List<SQCarGroupSelectView.CarGroupItem> items = new ArrayList<>();
        List<ItemCategory> categories = getCarGroupList();
        if (categories != null && categories.size() > 0) {
            for (ItemCategory category : categories) {
                SQCarGroupSelectView.CarGroupItem item = new SQCarGroupSelectView.CarGroupItem();
                item.subtitle = String.valueOf(category.categoryId);
                item.name = category.categoryName;
                item.code = category.imgUrl;
                item.imageUrl = category.selectedImgUrl;
                items.add(item);
            }
        }
        return items;
    }


    @Keep
    public class Data {

        /**
         * 车辆组别
         */
        @SerializedName("1")
        public List<ItemCategory> carGroupList;
    }
}
