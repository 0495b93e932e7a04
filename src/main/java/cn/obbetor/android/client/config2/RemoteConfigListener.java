/*
 * Holds what a single-key request needs once its reply arrives: the manager, the section key, the
 * model class and the caller's callback. It hands the reply to the manager's worker thread for
 * parsing.
 */
package cn.obbetor.android.client.config2;

import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 拉取接口响应回调
 */
class RemoteConfigListener implements Response.Listener<JSONObject> {
    final ConfigManager manager;
    final String key;
    final Class type;
    final ResultCallback2 callback;

    RemoteConfigListener(ConfigManager manager, String key, Class type, ResultCallback2 callback) {
        this.manager = manager;
        this.key = key;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject obj) {
        // 将配置数据解析交给第二个线程
        manager.executor.submit(new RemoteConfigParseTask(this, obj));
    }
}
