/*
 * Builds POST requests for feedback, complaints, order comments and survey answers. Each method
 * fills a HashMap with a "method" value from ApiMethods plus its own fields, wraps it in a
 * JsonRequest with the caller's listener and error listener, adds it to the shared RequestManager
 * queue and returns it. Most methods first require a non-empty UserSession token and their key
 * string arguments, returning null without sending anything when a check fails; submitQuestion has
 * no such checks. Responses are not parsed here and go straight to the caller's listener.
 */
package cn.obbetor.android.client.api;

import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Service类相关接口
 */
public class ServiceApi implements ApiMethods {

    /**
     * 获取反馈列表
     */
    public static JsonRequest getFeedbackList(final Listener<JSONObject> listener,
                                              ErrorListener errorListener) {

        // Without a session token nothing is sent and null is returned; the same guard opens most
        // methods below.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        // The list request carries no fields besides the method.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", FEEDBACK_LIST);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;

    }

    /**
     * 获取反馈详情
     */
    public static JsonRequest getFeedbackDetail(String id, final Listener<JSONObject> listener,
                                                ErrorListener errorListener) {
        // Both a token and a feedback id are required.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(id)) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", FEEDBACK_DETAIL);
        maps.put("id", id);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }


    /**
     * Requires a token and non-empty content, and adds the device model and app version name so
     * each report records where it came from.
     */
    public static JsonRequest submitFeedback(String content, final Listener<JSONObject> listener,
                                             ErrorListener errorListener) {
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(content)) {
            return null;
        }
        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", FEEDBACK);
        maps.put("content", content);
        maps.put("device", Build.MODEL);
        maps.put("version", UpgradeManager.getVersionName());

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;

    }


    /**
     * 获取投诉回复内容
     */
    public static JsonRequest getNodeList(String customerComplainId,
                                          final Listener<JSONObject> listener, ErrorListener errorListener) {

        // The complaint id is sent under the camel-case key "customerComplainId".
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(customerComplainId)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", NODE_LIST);
        maps.put("customerComplainId", customerComplainId);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;

    }

    /**
     * 投诉回复已读
     */
    public static JsonRequest markNodeFeedbackRead(final Listener<JSONObject> listener,
                                                   ErrorListener errorListener) {
        if (TextUtils.isEmpty(UserSession.getToken())) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", NODE_FEEDBACK_MARKREAD);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;

    }


    /**
     * Requires a token, a feedback id and non-empty reply content; any of them empty returns null.
     */
    public static JsonRequest replyFeedback(String id, String content, final Listener<JSONObject> listener,
                                            ErrorListener errorListener) {

        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(content) || TextUtils.isEmpty(id)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", FEEDBACK_REPLY);
        maps.put("id", id);
        maps.put("content", content);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;
    }

    /**
     * Only the token, orderId and driverId are checked. content, the last parameter, and complain
     * are sent even when empty or null.
     */
    public static JsonRequest submitOrderComment(String orderId, String driverId, int comment_level,
                                                 int is_complain, String complain, final Listener<JSONObject> listener,
                                                 ErrorListener errorListener, String content) {

        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(driverId)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", ORDER_COMMENT);
        maps.put("order_id", orderId);
        maps.put("driver_id", driverId);
        // no_star and status are fixed values, while level and is_complain come from the int
        // arguments; for example, level 5 is sent as "5".
        maps.put("no_star", "0");
        maps.put("level", comment_level + "");
        maps.put("content", content);
        maps.put("reason_codes", complain);
        // The same complain string is sent under three keys: reason_codes, reason and, below,
        // comment_label.
        maps.put("reason", complain);
        maps.put("status", String.valueOf(1));

        // 投诉标识
        maps.put("is_complain", is_complain + "");
        maps.put("comment_label", complain);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;
    }

    /**
     * 回复已读
     */
    public static JsonRequest markFeedbackRead(String id, String type,
                                               final Listener<JSONObject> listener, ErrorListener errorListener) {

        // Requires a token, an id and a type.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(type)
                || TextUtils.isEmpty(id)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", FEEDBACK_MARKREAD);
        maps.put("id", id);
        maps.put("type", type);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;
    }

    /**
     * No token or argument checks. Calls go through SERVICE_PROXY, with the real action named in
     * proxy_method, and the int ids are sent as decimal strings; for example, questionId 3 becomes
     * "3".
     */
    public static JsonRequest submitQuestion(String orderId, String driverId, final int questionId,
                                             int optionId, final Listener<JSONObject> listener, ErrorListener errorListener) {

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", SERVICE_PROXY);
        maps.put("proxy_method", "question.submit");
        maps.put("orderId", orderId);
        maps.put("driverId", driverId);
        maps.put("questionId", questionId + "");
        maps.put("answerId", optionId + "");

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);


        return request;
    }

    /**
     * 司机投诉
     */
    public static JsonRequest submitBookingComplaint(String bookingId, String content, final
    Listener<JSONObject> listener, ErrorListener errorListener) {
        // Requires a token, a booking id and non-empty content. The method value here is a
        // slash-separated literal rather than an ApiMethods constant.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(bookingId) ||
                TextUtils.isEmpty

                        (content)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", "booking/customer/complain");
        maps.put("bookingId", bookingId);
        maps.put("content", content);
        //投诉
        maps.put("type", "0");

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);
        return request;
    }


    /**
     * 订单投诉
     */
    public static JsonRequest submitOrderComplaint(String orderId, String content, String complaint
            , final Listener<JSONObject> listener, ErrorListener errorListener) {

        // Requires a token, an order id and non-empty content. The complaint argument is sent as
        // "type" without any check.
        if (TextUtils.isEmpty(UserSession.getToken()) || TextUtils.isEmpty(orderId) ||
                TextUtils.isEmpty

                        (content)) {
            return null;
        }

        RequestQueue requestQueue = RequestManager.getRequestQueue();

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("method", ORDER_COMPLAIN);
        maps.put("order_id", orderId);
        maps.put("content", content);
        maps.put("type", complaint);

        JsonRequest request = new JsonRequest(Request.Method.POST, maps, listener, errorListener);
        requestQueue.add(request, errorListener);

        return request;
    }
}
