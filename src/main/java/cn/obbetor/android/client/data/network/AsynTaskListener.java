/*
 * Callback that receives the raw response string from AsynTaskManager.execute, which may be null.
 */
package cn.obbetor.android.client.data.network;

public interface AsynTaskListener {
    void onTaskFinish(Object result);
}
