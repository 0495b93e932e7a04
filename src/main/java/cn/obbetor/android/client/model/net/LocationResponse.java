/*
 * Maps the nested location, street, component path of a reply so callers can read city, city_id
 * and the street name.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * 位置信息返回Response
 */

public class LocationResponse extends BaseResponse {

    @SerializedName("location")
    public Location location;

    public static class Location {

	/**
	 * Null when the reply has no street object, so callers must check before reaching component.
	 */
	@SerializedName("street")
	public Street street;

	public static class Street {
	    @SerializedName("component")
	    public Component component;

	    public static class Component {
		@SerializedName("city")
		public String city;

		@SerializedName("city_id")
		public String cityId;
	    }

	    @SerializedName("name")
	    public String name;

	}
    }
}
