/*
 * Lazily created singleton that passes tracking URLs to the shared model from BaseTask: fire hands
 * a URL over with no result, while fireNow returns the model's int result.
 */
package com.jk.ad.task;

import com.jk.ad.base.BaseTask;

public class FireTask extends BaseTask {

    private static FireTask instance;

    private FireTask() {
    }

    public static FireTask getInstance() {
        if (instance == null) {
            synchronized (ShowAdsTask.class) {
                if (instance == null) {
                    instance = new FireTask();
                }
            }
        }
        return instance;
    }

    public void fire(String url) {
        getModel().fire(url);
    }

    public int fireNow(String url) {
        return getModel().fireNow(url);
    }

}
