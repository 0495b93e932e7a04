/*
 * A Gson-mapped car-wash shop: name, address, coordinates, shop code, opening hours, a distance
 * string and a photo URL. Being Serializable lets CarWashListActivity return it as an Intent
 * extra.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopInfo implements Serializable {
	@SerializedName("name")
	public String name;
	@SerializedName("address")
	public String address;
	@SerializedName("longitude")
	public double longitude;
	@SerializedName("latitude")
	public double latitude;
	@SerializedName("shopCode")
	public String shopCode;
	@SerializedName("workTime")
	public String workTime;
	/**
	 * Kept as text; CarWashAdapter shows it as-is.
	 */
	@SerializedName("distance")
	public String distance;
	@SerializedName("photo")
	public String photo;
}
