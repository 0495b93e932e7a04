// Stand-in for Tencent IM SDK: keeps the logged-in user's friends in memory.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMFriendshipManager {
    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();
    /**
     * Friends live only in this map, per logged-in user, and are lost when the process ends,
     * unlike the SDK, which keeps the list on the IM server.
     */
    private final Map<String, Set<String>> friends = new HashMap<>();

    private Set<String> mine() {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) return null;
        Set<String> s = friends.get(me);
        if (s == null) friends.put(me, s = new LinkedHashSet<>());
        return s;
    }

    public synchronized void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        Set<String> mine = mine();
        if (mine == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
        } else if (TextUtils.isEmpty(application.userID)) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "userID is empty");
        } else {
            mine.add(application.userID);
            V2TIMManager.value(callback, new V2TIMFriendOperationResult(application.userID, 0, "OK"));
        }
    }

    public synchronized void deleteFromFriendList(List<String> userIDList, int deleteType,
                                                  V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        Set<String> mine = mine();
        if (mine == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendOperationResult> out = new ArrayList<>();
        for (String id : userIDList) {
            boolean removed = mine.remove(id);
            out.add(new V2TIMFriendOperationResult(id, removed ? 0 : 31704, removed ? "OK" : "not a friend"));
        }
        V2TIMManager.value(callback, out);
    }
}
