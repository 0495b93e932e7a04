/*
 * Resolves a latitude and longitude pair to a place through the server. The result is written into
 * the shared current Address held by ApplicationStatusManager rather than passed to the callback.
 * The callback gets only code and message, so after a code of 0 callers read the city, city id and
 * street name from ApplicationStatusManager.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.util.actions.Action2;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户gps地址的网络数据处理
 * 
 */
public class NetLocation {
	/**
	 * 根据百度经纬度的定位,获得一个具体的地区
	 * @param lat      纬度
	 * @param lng      经度
	 * @param callback 回调结果: code，message
	 */
	public static void getCityName(double lat,double lng, final Action2<Integer, String> callback) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();

		hashtable.put("method", "c.gps.location");
		// String.valueOf gives the double's full text, so 39.9 is sent as "39.9". A fixed gps_type
		// string tells the server which coordinate system is used.
		hashtable.put("lat", String.valueOf(lat));
		hashtable.put("lng", String.valueOf(lng));
		hashtable.put("gps_type", "baidu");
	
		AsynTaskManager.execute(hashtable, AsynTaskManager.POST, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object data) {
				int code = -1;
			    String    msg = EDJApp.getInstance().getString(R.string.check_network);
			 
			    if(data != null){
			      try{
				      JSONObject jobj = new JSONObject(data.toString());
				      code = jobj.optInt("code");
				      msg = jobj.optString("message");
				      if(code==0){
				    	  JSONObject jstreet=jobj.optJSONObject("location").optJSONObject("street");
				    	  JSONObject jcomp=jstreet.optJSONObject("component");;
				    	  // With no current address the reply is still parsed but nothing is
				    	  // stored, and the callback reports the server code as usual.
				    	  if(ApplicationStatusManager.getCurrentAddress()!=null){
				    		  Address currentAddress=ApplicationStatusManager.getCurrentAddress();
				    		  String city=jcomp.optString("city");
				    		  //市名以"市"结尾时去掉
				    		  if(city.length()>0 && city.indexOf("市")==city.length()-1){  
				    			  city=city.substring(0,city.length()-1);
				    		  }
				    		  currentAddress.setCity(city);
				    		  String cityId=jcomp.optString("city_id");
				    		  currentAddress.setCityId(cityId);
				    		  String name=jstreet.optString("name");
				    		  currentAddress.setName(name);
				    	  }
				      }
				    }catch(JSONException e){
			           e.printStackTrace();
			        }
			    }

			    if(callback != null){
			    	callback.run(code, msg);
			    }
			}
		});
	}
}
