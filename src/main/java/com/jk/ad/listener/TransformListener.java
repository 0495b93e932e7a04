/*
 * Callbacks for a job's start, progress by job id, failure and result.
 */
package com.jk.ad.listener;

public interface TransformListener {
    void onStart();

    void onProgress(long jobId);

    void onFail(String error);

    void onFinish(String result);
}
