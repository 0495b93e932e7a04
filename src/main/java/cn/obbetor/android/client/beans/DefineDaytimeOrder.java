/*
 * Reads the day_order_data object from a JSON string into a price, an open flag and start and end
 * time strings.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class DefineDaytimeOrder {

	/** 服务费 */
	public String price;
	/** 是否开通 */
	public String open;
	/** 预计时间开始 */
	public String startTime;
	/** 预计时间结束 */
	public String endTime;
	
	/**
	 * Returns null for a null or empty string or when day_order_data is missing. JSONException is
	 * declared for the parsing step. Missing fields become empty strings, except open, which
	 * defaults to "0".
	 */
	public static DefineDaytimeOrder parse(String json) throws JSONException {
		DefineDaytimeOrder ddo = null;
		if (!TextUtils.isEmpty(json)) {
			JSONObject j = NBSJSONObjectInstrumentation.init(json);
			if (j != null) {
				JSONObject o = j.optJSONObject("day_order_data");
				if (o != null) {
					ddo = new DefineDaytimeOrder();
					ddo.price = o.optString("price", "");
					ddo.open = o.optString("open", "0");
					ddo.startTime = o.optString("start_time", "");
					ddo.endTime = o.optString("end_time", "");
				}
			}
		}
		return ddo;
	}
	
	@Override
	public String toString() {
		return "DefineDaytimeOrder{" +
				"price='" + price + '\'' +
				", open='" + open + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				'}';
	}
}
