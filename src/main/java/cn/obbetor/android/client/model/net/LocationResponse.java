package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.net.base.BaseResponse;

import com.b.b.a.c_2;

/**
 * 位置信息返回Response
 */

public class LocationResponse extends BaseResponse {

    @c_2(a = "location")
    public Location location;

    /**
     * Any level, whether location, street or component, can be null, so check each one before
     * reading city or cityId.
     */
    public static class Location {

	@c_2(a = "street")
	public Street street;

	public static class Street {
	    @c_2(a = "component")
	    public Component component;

	    public static class Component {
		@c_2(a = "city")
		public String city;

		@c_2(a = "city_id")
		public String cityId;
	    }

	    @c_2(a = "name")
	    public String name;

	}
    }
}
