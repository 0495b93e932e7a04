/*
 * Drives the user's message inbox: it fetches the message list and changes the state of single
 * messages or whole message types through the "c.message.changestate" call. markMessageRead sends
 * state "1". markMessageHandled sends state "2" with a type. markMessageHandledWithType sends
 * state "1" with both a type and a message_type. Every method returns null without queuing
 * anything when its precondition fails, and the two JSON-based methods set a longer retry policy
 * before queuing.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.net.MessageListResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageApi extends BaseRequest {

    /**
     * These are the only msgType values that the two JSON-based methods accept; any other number
     * makes them return null. They are plain mutable statics, so the check reads whatever values
     * they hold at call time.
     */
    public static int messageTypeFirst = 0;
    public static int messageTypeSecond = 1;

    public static GsonRequest markMessageRead(String msgId, Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        // Only a null msgId is rejected here, so an empty string still goes out as messageid.
        // markMessageHandled, by contrast, rejects empty ids too.
        if (msgId == null || !UserSession.isLoggedIn()) {
            return null;
        }

        // The state is built from the int 1, so it goes out as "1".
        Map<String, String> demoUrl = createParams("method", "c.message.changestate",
                "messageid", msgId, "state", String.valueOf(1));
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<BaseResponse> stringRequest = new GsonRequest(Request.Method.POST,  BaseResponse.class,demoUrl, listener,
                errorListener);
        queue.add(stringRequest, errorListener);

        return stringRequest;
    }

    public static GsonRequest getMessageList(Response.Listener<MessageListResponse> listener, Response.ErrorListener errorListener) {
        if (!UserSession.isLoggedIn()) {
            return null;
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        Map<String, String> demoUrl = createParams("method", "c.message.list");

        GsonRequest<MessageListResponse> stringRequest = new GsonRequest(Request.Method.POST, MessageListResponse.class, demoUrl, listener,
                errorListener);
        queue.add(stringRequest, errorListener);

        return stringRequest;
    }

    public static JsonRequest markMessageHandled(String msgId, int msgType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This call checks for a stored token rather than calling UserSession.isLoggedIn(). Any
        // failed check returns null and queues nothing.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        // Only 0 and 1 pass with the current field values; for example, a msgType of 2 fails both
        // comparisons and returns null.
        if (msgType != messageTypeFirst && msgType != messageTypeSecond) {
            return null;
        }
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> demoUrl = new HashMap<String, String>();

        demoUrl.put("method", "c.message.changestate");
        demoUrl.put("messageid", msgId);
        // This marks the message as handled with state "2", unlike the state "1" sent by the other
        // two methods.
        demoUrl.put("state", "2");
        demoUrl.put("type", String.valueOf(msgType));

        // This gives a 20 000 ms timeout with one retry and a backoff multiplier of 1.0. The retry
        // therefore also waits 20 s, so a failing call can take about 40 s before errorListener
        // fires.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 1, 1.0f);
        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, demoUrl, listener, errorListener);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        queue.add(jsonObjectRequest, errorListener);
        return jsonObjectRequest;
    }

    public static JsonRequest markMessageHandledWithType(String msgId, int msgType, int messageType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }
        if (msgType != messageTypeFirst && msgType != messageTypeSecond) {
            return null;
        }
        RequestQueue queue = RequestManager.getRequestQueue();

        Map<String, String> demoUrl = new HashMap<String, String>();

        demoUrl.put("method", "c.message.changestate");
        // An empty msgId sends no messageid, so the request covers the whole message_type tab.
        if (!TextUtils.isEmpty(msgId)) {
            demoUrl.put("messageid", msgId);
        }
        demoUrl.put("state", "1");
        demoUrl.put("type", String.valueOf(msgType));
        // This sends both type (msgType) and message_type, so the two ints select different things
        // and must not be swapped.
        demoUrl.put("message_type", String.valueOf(messageType));

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 1, 1.0f);
        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, demoUrl, listener, errorListener);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        queue.add(jsonObjectRequest, errorListener);
        return jsonObjectRequest;
    }
}
