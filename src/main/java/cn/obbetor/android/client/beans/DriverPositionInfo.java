/*
 * Turns response text into an Order and keeps it for later reads through getOrderDetailInfo.
 */
package cn.obbetor.android.client.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.module.order.Order;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverPositionInfo implements Serializable {
    private Order orderDetailInfo;


    public int parse(String netStr) throws JSONException  {
        // Cleared first so that an empty input leaves null rather than the order from an earlier
        // call.
        orderDetailInfo = null;

        if(!TextUtils.isEmpty(netStr)) {
            JSONObject object = NBSJSONObjectInstrumentation.init(netStr);
            if(object != null){
            	Order temp=new Order(object);
            	orderDetailInfo=temp;
            }
        }
        // Returned on every path; success shows only as a non-null getOrderDetailInfo.
        return -1;
    }
    
    public Order getOrderDetailInfo() {
		return orderDetailInfo;
	}
    
}
