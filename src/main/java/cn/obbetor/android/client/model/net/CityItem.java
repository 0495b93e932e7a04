/*
 * Describes one city as received in JSON: id, display name, hot flag and index, with bean-style
 * accessors and a copy method. It feeds the city-list sorting code through CityNameProvider, whose
 * chinese() here returns the plain name. Every field is a string, so values such as hot or index
 * are never parsed in this class.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.order.booking.citylist.sort.CityNameProvider;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityItem implements Serializable,CityNameProvider {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = -6443586433333377788L;

    public CityItem() {
        super();
    }

    @SerializedName("city_id")
    public String city_id;

    @SerializedName("name")
    public String name;

    @SerializedName("hot")
    public String hot;

    @SerializedName("index")
    public String index;

    /**
     * Supplies the text the city-list sorter works from. It is just the name field, so a null name
     * is passed through unchanged.
     */
    @Override
    public String chinese() {
        return name;
    }

    /**
     * Field-by-field copy through the setters. All fields are Strings, so later setter calls on
     * the copy never change the original.
     */
    public CityItem copy(){
        CityItem cityItem = new CityItem();
        cityItem.setCity_id(this.city_id);
        cityItem.setHot(this.hot);
        cityItem.setIndex(this.index);
        cityItem.setName(this.name);
        return cityItem;
    }
    /**
     * @return the city_id
     */
    public String getCity_id() {
        return city_id;
    }

    /**
     * @return the hot
     */
    public String getHot() {
        return hot;
    }

    /**
     * @return the index
     */
    public String getIndex() {
        return index;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param city_id
     *            the city_id to set
     */
    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    /**
     * @param hot
     *            the hot to set
     */
    public void setHot(String hot) {
        this.hot = hot;
    }

    /**
     * @param index
     *            the index to set
     */
    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * The argument order is id, name, index, hot, which differs from the declaration order.
     * Swapping index and hot at a call site still compiles, because all four are strings.
     */
    public CityItem(String city_id, String name, String index, String hot) {
        this.city_id = city_id;
        this.name = name;
        this.index = index;
        this.hot = hot;
    }

}
