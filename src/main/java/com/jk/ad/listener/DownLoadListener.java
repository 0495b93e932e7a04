/*
 * Callbacks for a download's start, integer progress, finished path or failure.
 */
package com.jk.ad.listener;

public interface DownLoadListener {

    void onStart();

    void onProgress(int progress);

    void onFinish(String filePath);

    void onFail(String error);

}
