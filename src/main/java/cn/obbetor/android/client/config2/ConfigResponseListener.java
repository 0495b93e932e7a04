/*
 * Queues the full config reply for parsing on the ConfigManager worker thread. It carries the city
 * and token flags recorded when the request was sent, so the delivering thread only enqueues work.
 */
package cn.obbetor.android.client.config2;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 拉取接口响应回调
 */
class ConfigResponseListener implements Response.Listener<JSONObject> {
    final ConfigManager manager;
    final boolean hasCity;
    final boolean hasToken;

    ConfigResponseListener(ConfigManager manager, boolean hasCity, boolean hasToken) {
        this.manager = manager;
        this.hasCity = hasCity;
        this.hasToken = hasToken;
    }

    @Override
    public void onResponse(JSONObject obj) {
        // 将配置数据解析交给第二个线程
        manager.executor.submit(new ConfigParseTask(this, obj));
    }
}
