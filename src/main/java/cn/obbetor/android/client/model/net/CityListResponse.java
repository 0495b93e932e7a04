/*
 * Response carrying a list of cities on top of the shared BaseResponse fields. Each CityItem keeps
 * its name, index, id and hot flag as strings with plain getters and setters, and can be
 * duplicated with copy.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class CityListResponse extends BaseResponse {
    public ArrayList<CityItem> cityList;

    /**
     * 城市信息
     */
    public static class CityItem implements Serializable {
        public String name;

        public String index;

        public String city_id;

        public String hot;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public String getHot() {
            return hot;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }


        /**
         * Builds a new CityItem that holds the same four string references. Strings are immutable,
         * so setting a field on the copy never changes the original, and the reverse also holds.
         */
        public CityItem copy() {
            CityItem cityItem = new CityItem();
            cityItem.setCity_id(city_id);
            cityItem.setHot(hot);
            cityItem.setIndex(index);
            cityItem.setName(name);
            return cityItem;
        }
    }
}
