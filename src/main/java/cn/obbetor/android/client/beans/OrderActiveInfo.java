/*
 * Builds an order activity record of status code, content, picture URL and activity URL from
 * response text. parse is the only way to create one, and it returns null when status_code is
 * missing or empty.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActiveInfo {

	public String status_code;
	public String content;
	public String pic_url;
	public String act_url;
	
	private OrderActiveInfo(String status_code, String content,
			String pic_url, String act_url) {
		super();
		this.status_code = status_code;
		this.content = content;
		this.pic_url = pic_url;
		this.act_url = act_url;
	}
	
	public static OrderActiveInfo parse(String netStr) throws JSONException{
		OrderActiveInfo  orderActiveInfo = null;
		JSONObject root = NBSJSONObjectInstrumentation.init(netStr);
		if(root != null)
		{
			String status_code = root.optString("status_code", "");
			// The other three values fall back to "" and do not affect whether a record is made.
			String pic_url = root.optString("pic_url", "");
			String act_url = root.optString("act_url", "");
			String content = root.optString("content", "");
			if(!TextUtils.isEmpty(status_code))
			{
				orderActiveInfo = new OrderActiveInfo(status_code, content, pic_url, act_url);
			}
		}
		return orderActiveInfo;
	}
}
