/*
 * Builds signed parameter maps for feedback calls and sends them through ApiCalls. The list and
 * detail reads use load and decode into beans; the writes use send and report only (code,
 * message). Each method returns the RequestHandle at once, and answers arrive later in the
 * callbacks.
 */
package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.ApiMethods;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.beans.ComplainDetail;
import cn.obbetor.android.client.beans.FeedbackDetail;
import cn.obbetor.android.client.beans.FeedbackItemInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.TypeUtils;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import java.util.List;

/** Feedback and complaint threads of the older screens (c.feedback.*). */
public class FeedbackApi extends BaseRequest implements ApiMethods {

    public static RequestHandle submitFeedback(String content, ResultCallback2<Integer, String> callback) {
        return ApiCalls.send(createParams("method", FEEDBACK, "content", content), callback);
    }

    public static RequestHandle getFeedbackList(ConfigCallback<Integer, List<FeedbackItemInfo>, String> callback) {
        // TypeUtils builds the List<FeedbackItemInfo> type at run time, doing the job a TypeToken
        // does in CityApi.
        return ApiCalls.load(createParams("method", FEEDBACK_LIST), TypeUtils.newParameterizedType(List.class, FeedbackItemInfo.class), callback);
    }

    public static RequestHandle getFeedbackDetail(String feedbackId, ConfigCallback<Integer, FeedbackDetail, String> callback) {
        return ApiCalls.load(createParams("method", FEEDBACK_DETAIL, "feedback_id", feedbackId), FeedbackDetail.class, callback);
    }

    /** The callback gets (code, message, detail). */
    public static RequestHandle getComplainDetail(String feedbackId, final ConfigCallback<Integer, String, ComplainDetail> callback) {
        // Adapts load's (code, detail, message) order to the caller's (code, message, detail), and
        // skips a null caller callback.
        return ApiCalls.load(createParams("method", NODE_LIST, "feedback_id", feedbackId), ComplainDetail.class,
                new ConfigCallback<Integer, ComplainDetail, String>() {
                    @Override
                    public void onResult(Integer code, ComplainDetail detail, String message) {
                        if (callback != null) {
                            // On error detail is null and message is the error text; on success
                            // message is "".
                            callback.onResult(code, message, detail);
                        }
                    }
                });
    }

    public static RequestHandle replyFeedback(String feedbackId, String content, ResultCallback2<Integer, String> callback) {
        // Replies go through send, so whatever body the server answers with is dropped.
        return ApiCalls.send(createParams("method", FEEDBACK_REPLY, "feedback_id", feedbackId, "content", content), callback);
    }

    /** state "1": read. */
    public static RequestHandle setReadState(String feedbackId, String state, ResultCallback2<Integer, String> callback) {
        // feedback_id names one thread, whereas setAllRead below marks by user_id.
        return ApiCalls.send(createParams("method", NODE_FEEDBACK_MARKREAD, "feedback_id", feedbackId, "state", state), callback);
    }

    public static RequestHandle setAllRead(String userId, ResultCallback2<Integer, String> callback) {
        return ApiCalls.send(createParams("method", FEEDBACK_MARKREAD, "user_id", userId), callback);
    }
}
