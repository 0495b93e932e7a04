/*
 * Builds coupon requests as string parameter tables and sends them through AsynTaskManager with a
 * GET or POST flag. The JSON reply is turned into callback arguments. Each listener starts from
 * code -1 and the localized check_network message, so a null reply or a parse failure reaches the
 * caller as that default. A parsed reply supplies its own "code" and "message". convertCouponList
 * is used only by getCouponList, and only when the server code is 0.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠劵的网络数据处理
 * 
 */
public class NetCoupon {
	/**
	 * Values for the sort argument of getCouponList, sent unchanged as the "sort" parameter.
	 */
	public final static String SORT_BY_TIME="1";
	public final static String SORT_BY_RULE="2";
	
	/**
	 * 获得现金劵列表
	 * @param token
	 * @param pageNO
	 * @param pageSize
	 * @param status
	 * @param sort     参考NetCoupon.SORT_BY_XXX
	 * @param callback code,message,回复结果
	 */
	public static void getCouponList(String token,Integer pageNO,Integer pageSize,String status,String sort,final Action3<Integer, String,List<CouponInfo>> callback){
	  // With no callback the request is never sent, unlike bindCoupon, which sends anyway and
	  // checks the callback only when the reply arrives.
	  if(callback!=null){
		 // Hashtable rejects null values, so a null token, status or sort throws
		 // NullPointerException here, before any request is made.
		 Hashtable<String, String> hashtable = new Hashtable<String, String>();
		 hashtable.put("method", "c.coupon.list");
	     hashtable.put("token", token);
	     // pageNO and pageSize are boxed Integers, so calling toString on a null one throws before
	     // the request is built.
	     hashtable.put("pageNO", pageNO.toString());
	     hashtable.put("pageSize", pageSize.toString());
	     hashtable.put("status", status);
	     hashtable.put("sort", sort);
		  AsynTaskManager.execute(hashtable, AsynTaskManager.GET, new AsynTaskListener() {
			
			@Override
			public void onTaskFinish(Object data) {
				   int  code = -1;
				   String    msg = EDJApp.getInstance().getString(R.string.check_network);
				   List<CouponInfo> infos=null;
			     if(data != null){
			      try{
				      JSONObject  jobj = new JSONObject(data.toString());
				      code = jobj.optInt("code");
				      msg = jobj.optString("message");
				      if(code==0){
				    	  infos=convertCouponList(jobj.optJSONArray("data"));
				      }
			    }catch(Exception e){
		           code = -1;
		           msg = EDJApp.getInstance().getString(R.string.check_network);
		           infos = null;
		           e.printStackTrace();
		        }
		       }
			     callback.run(code, msg,infos);
			}
		});
	  }
   }
	public static void bindCoupon(String token,String sn,String phone, final Action2<Integer, String> callback){
		 Hashtable<String, String> hashtable = new Hashtable<String, String>();
		 hashtable.put("method", "c.coupon.bind");
	     hashtable.put("token", token);
	     hashtable.put("bonus_sn", sn);
	     hashtable.put("phone", phone);
		  AsynTaskManager.execute(hashtable, AsynTaskManager.POST, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object data) {
				 if(callback!=null){
				  int  code = -1;
				  String    msg = EDJApp.getInstance().getString(R.string.check_network);
		          if(data != null){
			       try{
				      JSONObject  jobj = new JSONObject(data.toString());
				       code = jobj.optInt("code");
				      msg = jobj.optString("message");
			      }catch(JSONException e){
		             code = -1;
			         e.printStackTrace();
		          }
		        }
				  callback.run(code, msg);
			 }
		  }
	   });
	 }
	/**
	 * Maps each array element to a CouponInfo field by field, and optString gives "" for absent
	 * keys. "limit_time" becomes the effective time and "remark" the description. Order follows
	 * the array, and an empty array yields an empty list, not null.
	 */
	private static List<CouponInfo> convertCouponList(JSONArray array){
		ArrayList<CouponInfo> list=new ArrayList<CouponInfo>();
		for(int i=0;i<array.length();i++){
			JSONObject jcoupon=array.optJSONObject(i);
			CouponInfo coupon=new CouponInfo();
			coupon.setId(jcoupon.optString("id"));
			coupon.setSn(jcoupon.optString("sn"));
			coupon.setName(jcoupon.optString("name"));
			coupon.setMoney(jcoupon.optString("money"));
			coupon.setStatus(jcoupon.optString("status"));
			coupon.setEffTime(jcoupon.optString("limit_time"));
			coupon.setDisc(jcoupon.optString("remark"));
			list.add(coupon);
		}
		return list;
	}
}
