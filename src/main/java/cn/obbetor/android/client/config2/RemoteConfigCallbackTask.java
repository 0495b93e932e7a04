/*
 * Delivers a single-key result on the main thread. A parsed object goes to the callback with a
 * null LoadResult, and a null result becomes a LoadResult marked empty and not retryable. With no
 * callback it does nothing.
 */
package cn.obbetor.android.client.config2;

/**
 * 主线程回调任务
 */
class RemoteConfigCallbackTask implements Runnable {
    final RemoteConfigParseTask parseTask;
    final Object result;

    RemoteConfigCallbackTask(RemoteConfigParseTask parseTask, Object result) {
        this.parseTask = parseTask;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if(parseTask.listener.callback==null){
            return;
        }
        if(result==null){
            ConfigManager.LoadResult loadResult = new ConfigManager.LoadResult();
            loadResult.error = null;
            loadResult.empty = true;
            loadResult.retryable = false;
            parseTask.listener.callback.onResult(null,loadResult);
        }else {
            parseTask.listener.callback.onResult(result,null);
        }

    }
}
