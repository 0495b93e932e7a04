/*
 * Fetches a driver's profile and a page of that driver's comments through AsynTaskManager, and
 * reports the parsed results through callbacks. Both listeners default to code -1 and the
 * check_network string, and only a reply that parses as JSON can overwrite them. A JSONException
 * is printed and swallowed, so the callback still runs with whatever was collected before the
 * failure.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.EvaluateInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.util.actions.Action4;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDriver {
	public static void getDriverInfo(String driverId, final Action3<Integer, DriverInfo, String> callback){
		// Without a callback the request is skipped entirely.
		if(callback != null){
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("method", "c.driver.info");
			hashtable.put("driver_id", driverId);
			
			AsynTaskManager.execute(hashtable, AsynTaskManager.GET, new AsynTaskListener() {

				@Override
				public void onTaskFinish(Object data) {
					int  code = -1;
					String   msg = EDJApp.getInstance().getString(R.string.check_network);
					DriverInfo info = null;
					if(data != null){
						try{
							JSONObject jsobj = new JSONObject(data.toString());
							if(jsobj != null){
								code = jsobj.optInt("code");
								
								if(code == 0){
									// Only a code of 0 together with a "driverInfo" object
									// produces a DriverInfo. Every other case passes null, so
									// callers must check info before use.
									JSONObject obj = jsobj.optJSONObject("driverInfo");
									if(obj != null){
										info = new DriverInfo(obj);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					callback.run(code, info, msg);
				}
				
			});
		}
	}
	/**
	 * Unlike getDriverInfo, the request is sent even without a callback. The list handed on is
	 * never null, and it is empty when the call fails.
	 */
	public static void getEvaluates(String driverId,int pageNo,int pageSize,final Action4<Integer, Integer,List<EvaluateInfo>, String> callback){
		 Hashtable<String, String> params = new Hashtable<String, String>();
	     params.put("method", "c.driver.comment.list");
	     params.put("driverID", driverId);
	     params.put("pageNo",String.valueOf(pageNo));
	     params.put("pageSize", String.valueOf(pageSize));
	     AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
	   @Override
	  public void onTaskFinish(Object data) {
		 if(callback!=null){
		  int  code = -1;
		  int total=0;
		  String msg = EDJApp.getInstance().getString(R.string.check_network);
		  ArrayList<EvaluateInfo> datas=new ArrayList<EvaluateInfo>();
		  if(data != null){
		   try{
			  JSONObject json = new JSONObject(data.toString());
			  code = json.optInt("code");
			  msg = json.optString("message");
			  if(code==0){
				 // "commentList" is an object, not an array: it holds a "total" count plus
				 // comments keyed by their index as the strings "0", "1" and so on. getJSONObject
				 // and getInt throw JSONException on a missing key, which ends parsing and keeps
				 // the comments added so far.
				 JSONObject list= json.getJSONObject("commentList");
				
				  total=list.getInt("total");
				  JSONArray names=list.names();
				  // Keys are looked up as "0", "1", ... for as many rounds as commentList has
				  // keys, and parsing stops at the first lookup that throws.
				  for(int n=0;n<names.length();n++){
					JSONObject arr=list.getJSONObject(""+n);
					if(arr!=null){
					  EvaluateInfo data2=new EvaluateInfo();
					  data2.setName(AppUtil.getJsonString(arr, "name"));
					  data2.setLevel(AppUtil.getJsonString(arr, "new_level"));
					  data2.setComments(AppUtil.getJsonString(arr, "comments"));
					  data2.setInsert_time(arr.optString("insert_time"));
					  data2.setEmployee_id(AppUtil.getJsonString(arr, "employee_id"));
					  data2.setStatus(AppUtil.getJsonString(arr, "status"));
					  data2.setUuid(AppUtil.getJsonString(arr, "uuid"));
					  datas.add(data2);
					}
				  }
			  }
		  }catch(JSONException e){
			  e.printStackTrace();
		  }
		 }
		 // total comes from the server and can exceed the size of datas when parsing stopped
		 // partway.
		 callback.run(code, total,datas, msg);
		}
	  }
	 }); 
 }
	
}
