/*
 * Applies a full config reply on the worker thread, using the city and token flags captured at
 * request time. It then stamps the time the hourly reload check reads and clears the loading flag.
 */
package cn.obbetor.android.client.config2;

import org.json.JSONObject;

/**
 * 解析数据任务
 */
class ConfigParseTask implements Runnable {
    final ConfigResponseListener listener;
    final JSONObject json;

    ConfigParseTask(ConfigResponseListener listener, JSONObject json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        // 执行解析任务
        listener.manager.applyResponse(json, listener.hasCity, listener.hasToken);

        // 刷新一下本地缓存时间记录
        listener.manager.lastRefreshTime = System.currentTimeMillis();
        listener.manager.loading = false;
    }
}
