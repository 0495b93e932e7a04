/*
 * Wraps the instant-messaging server calls: chat signature, talk status, message actions, quick
 * replies, the receiver's info and the nickname. They go out along two paths. The signature,
 * status and action calls build a RequestHandle from the shared ResponseParser and deliver typed
 * results through a ResponseListener. The quick-reply and profile calls queue a Volley-style
 * GsonRequest with separate success and error listeners. Three of the GsonRequest methods return
 * null without sending anything when no user is logged in, so callers must allow for a null
 * result.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.config2.UserSession;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import cn.obbetor.android.client.api.parser.ResponseParser;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.module.account.model.SigInfo;
import cn.obbetor.android.client.im.model.PhraseResponse;
import cn.obbetor.android.client.im.model.ReceiverResponse;
import cn.obbetor.android.client.tim.ApiResult;
import cn.obbetor.android.client.tim.response.ContentResponse;
import cn.obbetor.android.client.tim.response.ListResponse;

/**
 * 即时通讯
 */

public class ImApi extends BaseRequest implements ApiMethods {
    /**
     * One parser, registered with the SigInfo and ApiResult types, is shared by every
     * RequestHandle call here. endpoint.build() is called again for each request rather than being
     * reused across requests.
     */
    private static ResponseParser endpoint = new ResponseParser(SigInfo.class, ApiResult.class);

    /**
     * 获取签名
     */
    public static RequestHandle genSignature(String token,
                                             ResponseListener<SigInfo> listener) {
        // createParams takes alternating keys and values. Unlike the quick-reply calls, the three
        // RequestHandle methods make no login check and pass the token explicitly.
        Map<String, String> extra = createParams(
                "method", "c.im.gensig",
                "token", token
        );
        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(SigInfo.class, listener);
        return requestHandle;
    }

    /**
     * 查询讨论状态
     */
    public static RequestHandle getTalkStatus(String token, String driver_id,
                                              ResponseListener<ApiResult> listener) {
        Map<String, String> extra = createParams(
                "method", "c.im.talk_status",
                "token", token,
                "driver_id", driver_id
        );
        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(ApiResult.class, listener);
        return requestHandle;
    }

    /**
     * 发送消息操作
     */
    public static RequestHandle sendActionMessage (String token, String action, String msg_key, String driver_id, long msg_timestamp,
                                                   ResponseListener<BaseResponse> listener) {
        // The msg_timestamp long goes into createParams as it is, next to the string values, so
        // the helper must accept non-string values.
        Map<String, String> extra = createParams(
                "method", "c.im.action_message",
                "token", token,
                "action", action,
                "msg_key", msg_key,
                "driver_id", driver_id,
                "msg_timestamp", msg_timestamp
        );
        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(BaseResponse.class, listener);
        return requestHandle;
    }

    /**
     * 获取快捷回复
     */
    public static GsonRequest listCommonWords(Response.Listener<ListResponse> listener, Response.ErrorListener errorListener) {
        // A logged-out user gets null and nothing is queued, so the listeners are never called.
        // Callers must check the return before using it.
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        Map<String, String> demourl = createParams("method", "c.im.list_common_words");
        GsonRequest<ListResponse> stringRequest = new GsonRequest(Request.Method.POST, ListResponse.class, demourl, listener,
                errorListener);
        queue.add(stringRequest, errorListener);
        return stringRequest;
    }

    /**
     * 增加快捷回复
     */
    public static GsonRequest addCommonWords(String content, Response.Listener<ContentResponse> listener, Response.ErrorListener errorListener) {
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        Map<String, String> demourl = createParams("method", "c.im.add_common_words");

        // An empty or null content omits the key, so the server receives only the method name.
        // deleteCommonWords follows the same rule.
        if (!TextUtils.isEmpty(content)) {
            demourl.put("content", content);
        }

        GsonRequest<ContentResponse> stringRequest = new GsonRequest(Request.Method.POST, ContentResponse.class, demourl, listener,
                errorListener);
        queue.add(stringRequest, errorListener);

        return stringRequest;
    }

    /**
     * 删除快捷回复
     */
    public static GsonRequest deleteCommonWords(String content, Response.Listener<BaseActivityInfo> listener, Response.ErrorListener errorListener) {
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        Map<String, String> demourl = createParams("method", "c.im.del_common_words");

        if (!TextUtils.isEmpty(content)) {
            demourl.put("content", content);
        }

        GsonRequest<BaseActivityInfo> stringRequest = new GsonRequest(Request.Method.POST, BaseActivityInfo.class, demourl, listener,
                errorListener);
        queue.add(stringRequest, errorListener);

        return stringRequest;
    }

    /**
     * This is the shared path for the last three methods. It builds a typed POST GsonRequest,
     * queues it with the error listener and returns it. Unlike listCommonWords and its siblings,
     * it makes no login check, so it never returns null.
     */
    private static <T> GsonRequest<T> post(Class<T> type, Map<String, String> params, Response.Listener<T> listener,
                                           Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, type, params, listener, errorListener);
        RequestManager.getRequestQueue().add(request, errorListener);
        return request;
    }

    /** The chat's quick replies (c.im.list_common_words), as phrases. */
    public static GsonRequest<PhraseResponse> getPhrases(Response.Listener<PhraseResponse> listener, Response.ErrorListener errorListener) {
        // This sends the method constant from ApiMethods and parses the reply into PhraseResponse
        // instead of the ListResponse that listCommonWords uses.
        return post(PhraseResponse.class, createParams("method", IM_LIST_COMMON_WORDS), listener, errorListener);
    }

    /** Who the chat partner with this IM id is (c.im.receiver_info). */
    public static GsonRequest<ReceiverResponse> queryReceiver(String identifier, Response.Listener<ReceiverResponse> listener,
                                                              Response.ErrorListener errorListener) {
        // The identifier is passed through unchanged as the "identifier" parameter.
        return post(ReceiverResponse.class, createParams("method", "c.im.receiver_info", "identifier", identifier), listener, errorListener);
    }

    /** Sets the customer's name shown in chats (c.im.update_nickname). */
    public static GsonRequest<BaseResponse> updateNickName(String nickName, Response.Listener<BaseResponse> listener,
                                                           Response.ErrorListener errorListener) {
        // The new name is sent under the "nick_name" key.
        return post(BaseResponse.class, createParams("method", "c.im.update_nickname", "nick_name", nickName), listener, errorListener);
    }
}
