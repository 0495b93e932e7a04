/*
 * Parses one config section on the worker thread and, if that yields an object, stores it in the
 * memory cache and preferences. It then posts the result, null included, to the main thread for
 * the callback.
 */
package cn.obbetor.android.client.config2;

import org.json.JSONObject;

/**
 * 解析数据任务
 */
class RemoteConfigParseTask implements Runnable {
    final RemoteConfigListener listener;
    final JSONObject json;

    RemoteConfigParseTask(RemoteConfigListener listener, JSONObject json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        //执行解析任务
        Object result = listener.manager.parseConfig(json, listener.key, listener.type);
        //缓存以及持久化处理
        if (result != null) {
            listener.manager.objectCache.put(listener.type, result);
            listener.manager.saveToPrefs(result);
        }

        //切换到主线程，开始回调了。
        listener.manager.mainHandler.post(new RemoteConfigCallbackTask(this, result));
    }
}
