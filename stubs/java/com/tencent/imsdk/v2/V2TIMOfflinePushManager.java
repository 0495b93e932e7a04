// Stand-in for Tencent IM SDK: keeps the offline push config reported by the app.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    static final V2TIMOfflinePushManager INSTANCE = new V2TIMOfflinePushManager();
    private V2TIMOfflinePushConfig config;

    public synchronized void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (config == null || config.getToken() == null || config.getToken().isEmpty()) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "empty push token");
            return;
        }
        this.config = config;
        V2TIMManager.ok(callback);
    }

}
