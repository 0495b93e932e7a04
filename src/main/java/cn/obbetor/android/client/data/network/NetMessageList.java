/*
 * Builds parameter tables for two message API calls, hands them to AsynTaskManager, and reports
 * results through the caller's callback. Both callbacks start from code -1 and a network-check
 * string from resources, and a non-null result parsed as JSON replaces these with its code and
 * message. Only the list call reads data, turning each object of the data array into a
 * MessageListInfo.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表请求。
 */

public class NetMessageList {

	/**
	 * 获取消息列表
	 * 
	 * @param token 当前登录用户标识
	 * @param action3 回参依次为 状态码code,消息列表信息messageListInfo集合,错误消息
	 */
	public static void getMessageList(String token, final
                                      Action3<Integer, ArrayList<MessageListInfo>, String> action3) {
		// Sent as GET. The list is built only when code is 0, so the callback gets null for any
		// other code or when the result is not valid JSON.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.message.list");
		params.put("token", token);
		AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object result) {
				// Defaults kept when result is null, so the callback then reports -1 with the
				// network-check text.
				int code = -1;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				ArrayList<MessageListInfo> messageListInfo = null;
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result.toString());
						// optInt gives 0 when code is absent, so a response without code counts as
						// success; optString gives an empty message when message is absent.
						code = json.optInt("code");
						msg = json.optString("message");
						if (code == 0) {
							messageListInfo = messageListInfoList(json.optJSONArray("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// action3 is called without a null check, so callers must pass one.
				action3.run(code, messageListInfo, msg);
			}
		});
	}
	
	/**
	 * 修改消息状态
	 * 
	 * @param token 当前登录用户标识
	 * @param messageid 消息id
	 * @param state 消息状态
	 * @param action2 回参依次为 状态码code,错误消息
	 */
	public static void messageChangestate(String token,String messageid,String state, 
			final Action2<Integer, String> action2) {
		// Sent as POST; only code and message are read from the reply.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.message.changestate");
		params.put("token", token);
		params.put("messageid", messageid);
		params.put("state", state);
		AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object result) {
				int code = -1;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result.toString());
						code = json.optInt("code");
						msg = json.optString("message");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				action2.run(code, msg);
			}
		});
	}
	/**
	 * Returns an empty list for a null or empty array. Entries that are not JSON objects are
	 * skipped, and missing fields become empty strings or 0.
	 */
	private static ArrayList<MessageListInfo> messageListInfoList(JSONArray data) {
		ArrayList<MessageListInfo> messageListInfoList = new ArrayList<MessageListInfo>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject messageJsonInfo = data.optJSONObject(i);
			if (messageJsonInfo == null) {
				continue;
			}
			MessageListInfo messageInfo = new MessageListInfo();
			messageInfo.message_id = messageJsonInfo.optString("message_id");
			messageInfo.messgae_state = messageJsonInfo.optInt("state");
			messageInfo.message_type = messageJsonInfo.optInt("type");
			messageInfo.message_title = messageJsonInfo.optString("title");
			messageInfo.message_content = messageJsonInfo.optString("content");
			messageInfo.message_time = messageJsonInfo.optString("time");
			messageInfo.message_action_url = messageJsonInfo.optString("action_url");
			messageInfo.message_content_id = messageJsonInfo.optString("content_id");
			
			messageListInfoList.add(messageInfo);
		}
		return messageListInfoList;
	}
	
	
	
}
