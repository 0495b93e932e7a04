/*
 * Wraps four feedback calls: list all threads, read one thread, start a thread and reply to one.
 * Each builds a parameter table with a "method" name and the session token from UserStatusManager,
 * then sends it through AsynTaskManager. A listener starts from code -1 and the check_network
 * message, copies "code" and "message" from valid JSON, and for the two reads fills a list only
 * when code is 0. Lists given to callbacks are never null, so callers must check code to tell an
 * empty thread from a failed call. The callback is checked for null only once the reply arrives,
 * so requests always go out.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.FeedbackDetailItemInfo;
import cn.obbetor.android.client.beans.FeedbackItemInfo;
import cn.obbetor.android.client.data.UpgradeManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈的网络数据处理
 * 
 */
public class NetFeedback {
	/**
	 * 获得某次反馈的的详细列表
	 * @param feedbackId      反馈id
	 * @param callback        回调: code,反馈列表,消息
	 */
	public static void getFeedbackDetails(String feedbackId, final Action3<Integer, List<FeedbackDetailItemInfo>, String> callback) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("method", "c.feedback.detail");
		hashtable.put("id", feedbackId);
		// Token and phone are read from UserStatusManager at call time. getUserInfo() is
		// dereferenced directly, so a null user info throws NullPointerException before anything
		// is sent.
		hashtable.put("token", UserStatusManager.getToken());
		hashtable.put("phone", UserStatusManager.getUserInfo().getPhone());
		
		AsynTaskManager.execute(hashtable, AsynTaskManager.GET, new AsynTaskListener() {
			
			@Override
			public void onTaskFinish(Object data) {
				int code = -1;
				List<FeedbackDetailItemInfo> details = new ArrayList<FeedbackDetailItemInfo>();;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				
				if(data != null){
					try{
						JSONObject jobj = new JSONObject(data.toString());
						code	    	 = jobj.optInt("code");
						msg	 = jobj.optString("message");
		
						if(code == 0){
							JSONArray list = jobj.optJSONArray("list");
							// Testing list for null in the loop condition turns a missing "list"
							// into an empty result instead of an exception.
							for(int i = 0;list != null && i < list.length();i++){
								JSONObject item = list.optJSONObject(i);
								FeedbackDetailItemInfo info = new FeedbackDetailItemInfo();
								info.setContent(item.optString("content"));
								// "user" is read as an int and is 0 when absent or not numeric.
								info.setUser(item.optInt("user"));
								info.setUpdateTime(item.optString("updateTime"));
								details.add(info);
							}
						}
		
					}catch(JSONException e){
						// Only the JSONObject constructor can throw here, because the opt methods
						// return defaults, so this path always leaves code -1 and the
						// check_network message.
						e.printStackTrace();
					}
				}
				
				if(callback != null){
					callback.run(code, details, msg);
				}
			}
		});
	}
	
	/**
	 * 获得全部的反馈列表
	 * @param callback        回调: code,反馈列表,消息
	 */
	public static void getFeedbacks(final Action3<Integer, List<FeedbackItemInfo>, String> callback) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("method", "c.feedback.list");
		hashtable.put("token", UserStatusManager.getToken());
		hashtable.put("phone", UserStatusManager.getUserInfo().getPhone());
		
		AsynTaskManager.execute(hashtable, AsynTaskManager.GET, new AsynTaskListener() {
			
			@Override
			public void onTaskFinish(Object data) {
				int code = -1;
				List<FeedbackItemInfo> feedbacks = new ArrayList<FeedbackItemInfo>();;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				
				if(data != null){
					try{
						JSONObject jobj = new JSONObject(data.toString());
						code    	 = jobj.optInt("code");
						msg	 = jobj.optString("message");
		
						if(code == 0){
							JSONArray list = jobj.optJSONArray("list");
							for(int i = 0; list != null && i < list.length(); i++){
								JSONObject item = list.optJSONObject(i);
								
								FeedbackItemInfo info = new FeedbackItemInfo();
								info.setId(item.optString("id"));
								info.setType(item.optString("type"));
								info.setContent(item.optString("content"));
								// replyNum and status fall back to 0 when missing or not
								// convertible to an int.
								info.setReplyNum(item.optInt("replyNum"));
								info.setStatus(item.optInt("status"));
								info.setUpdateTime(item.optString("updateTime"));
		
								feedbacks.add(info);
							}
						}
		
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				if(callback != null){
					callback.run(code, feedbacks, msg);
				}
			}
		});
	}
	
	/**
	 * 提交一个新的反馈
	 * @param content		反馈内容
	 * @param callback      回调: code,和信息 (code==0,代表提交成功,其他为失败)
	 */
	public static void submitNew(String content, final Action2<Integer, String> callback) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("method", "c.feedback");
		hashtable.put("token", UserStatusManager.getToken());
		hashtable.put("content", content);
		// Only submitNew attaches the device OS version, device name and app version alongside the
		// content.
		hashtable.put("os", AppInfo.getDeviceOSVersion());
		hashtable.put("device", AppInfo.getDeviceName());
		hashtable.put("version", UpgradeManager.getAppVersion());
		
		AsynTaskManager.execute(hashtable, AsynTaskManager.POST, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object data) {
				int code = -1;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				
				if(data != null){
					try{
						JSONObject jobj = new JSONObject(data.toString());
						code    	 = jobj.optInt("code");
						msg	 = jobj.optString("message");
	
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
	
	/**
	 * 回复反馈
	 * @param feedbackId	反馈id
	 * @param content 		反馈内容
	 * @param callback      回调: code,和信息 (code==0,代表提交成功,其他为失败)
	 */
	public static void reply(String feedbackId, String content, final Action2<Integer, String> callback) {
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put("method", "c.feedback.reply");
		hashtable.put("token", UserStatusManager.getToken());
		hashtable.put("id", feedbackId);
		hashtable.put("content", content);
		// A reply sends both token and phone, like the two reads, while submitNew sends only the
		// token.
		hashtable.put("phone", UserStatusManager.getUserInfo().getPhone());
		
		AsynTaskManager.execute(hashtable, AsynTaskManager.POST, new AsynTaskListener() {

			@Override
			public void onTaskFinish(Object data) {
				int code = -1;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				
				if(data != null){
					try{
						JSONObject jobj = new JSONObject(data.toString());
						code    	 = jobj.optInt("code");
						msg	 = jobj.optString("message");
		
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
