package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

/** Asks the server for the user's comment state (c.comment.state); answers (code, message). */
public class CommentStatusApi extends BaseRequest {

    public static RequestHandle check(String token, ResultCallback2<Integer, String> callback) {
        return ApiCalls.send(createParams("method", "c.comment.state", "token", token), callback);
    }
}
