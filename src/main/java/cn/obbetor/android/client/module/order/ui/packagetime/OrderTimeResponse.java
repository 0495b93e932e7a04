/*
 * Gson-mapped order-time data: lists of selectable dates, hours and minutes as strings, a title, a
 * timestamp string and a long recent-second value.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderTimeResponse implements Serializable {
	@SerializedName("timestamp")
	public String timestamp;
	@SerializedName("order_dates")
	public List<String> orderDates;
	@SerializedName("order_hours")
	public List<String> orderHours;
	@SerializedName("order_minutes")
	public List<String> orderMinutes;
	/**
	 * A primitive long, so it reads as 0 when the key is absent.
	 */
	@SerializedName("order_recent_second")
	public long orderRecentSecond;
	@SerializedName("title")
	public String title;
}
