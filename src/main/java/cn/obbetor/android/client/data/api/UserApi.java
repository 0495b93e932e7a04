/*
 * Reads and saves the user's profile and logs out through ApiCalls, and every call carries the
 * session token.
 */
package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.ApiMethods;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.callback.ConfigCallback;

/** The older account screens' calls; answers (code, data, message) or (code, message). */
public class UserApi extends BaseRequest implements ApiMethods {

    public static RequestHandle fetchUserInfo(String token, ConfigCallback<Integer, UserInfo, String> callback) {
        // Decodes straight into UserInfo. A failure gives null info and ApiCalls' code.
        return ApiCalls.load(createParams("method", MY_INFOVIEW, "token", token), UserInfo.class, callback);
    }

    public static RequestHandle updateUserInfo(String token, UserInfo info, ResultCallback2<Integer, String> callback) {
        // info must be non-null, since its four fields are read while the map is built; only those
        // fields are sent.
        return ApiCalls.send(createParams("method", MY_INFOSAVE, "token", token, "name", info.name, "sex", info.sex,
                "birthday", info.birthday, "backup_phone", info.backupPhone), callback);
    }

    public static RequestHandle logout(String token, String phone, ResultCallback2<Integer, String> callback) {
        // Sends both the token and the phone, and only success or failure comes back.
        return ApiCalls.send(createParams("method", LOGOUT, "token", token, "phone", phone), callback);
    }
}
