/*
 * Represents one coin record of amount, description and time. It is built from a JSONObject by
 * parse, which returns null for a null object or a record without a creation time.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ECoinInfo implements Serializable {
    public int money;				//金额
    public String description;		//条目说明
    public String create_time;		//时间
    
    public ECoinInfo(int money, String description, String create_time) {
    	this.money = money;
    	this.description = description;
    	this.create_time = create_time;
    }
    
    public static ECoinInfo parse(JSONObject jsonObject) {
    	if (jsonObject != null) {
    		// Read as a double and cast, so a fractional amount truncates toward zero: 12.9
    		// becomes 12, and a missing or non-numeric value becomes 0.
    		int money = (int)jsonObject.optDouble("money", 0);
    		String description = jsonObject.optString("description", "");
    		String create_time = jsonObject.optString("create_time", "");
    		if (!TextUtils.isEmpty(create_time)) {
    			return new ECoinInfo(money, description, create_time);
    		}
    	}
    	return null;
    }
    
    @Override
    public String toString() {
    	return "ECoinInfo{" +
				"money=" + money +
				", description='" + description + '\'' +
				", create_time='" + create_time + '\'' +
				'}';
    }
}
