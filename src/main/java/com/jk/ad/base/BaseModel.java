/*
 * Base for the ad model. Subclasses run network work on a pool of three threads and file work on a
 * single thread, then post a MessageBundle to mHandler, which calls the bundle's listener on the
 * main thread. The message's what code picks the listener method, and fire hands tracking URLs to
 * PixelFire in the background.
 */
package com.jk.ad.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jk.ad.bean.SchedulerAdsBean;
import com.jk.ad.bean.ShowAdsMuteBean;
import com.jk.ad.manage.AdManage;
import com.jk.ad.manage.CheckADListener;
import com.jk.ad.manage.GetADListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.PixelFire;

/**
 * Thread pools for requests and files, and the main-thread handler that hands results back:
 * what 10 scheduled ads, 20 ads to show, 40 the ad check.
 */
public abstract class BaseModel implements Contact.IModel {

    protected static Contact.IModel instance;
    /**
     * The log prefix comes from the runtime class, so each subclass logs under its own name in
     * brackets.
     */
    protected final String simpleName = "[" + getClass().getSimpleName() + "]";
    protected final ExecutorService dataThreadPool = Executors.newFixedThreadPool(3);
    /**
     * A single thread, so file jobs run one after another in the order they were submitted.
     */
    protected final ExecutorService fileThreadPool = Executors.newSingleThreadExecutor();

    /** What a worker thread hands to the main thread. */
    public static class MessageBundle {
        public Contact.OnScheduledAdsChangedListener onScheduledAdsChangedListener;
        public Contact.OnShowAdsChangedListener onShowAdsChangedListener;
        public CheckADListener checkADListener;
        public GetADListener getADListener;
        public List<SchedulerAdsBean> schedulerAdsBeanList;
        public ShowAdsMuteBean showAdsMuteBean;
        public String positionCode;
    }

    /**
     * Bound to the main looper, so listener calls reach the UI thread whichever worker posted the
     * message.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageBundle b = (MessageBundle) msg.obj;
            // A message with no bundle is dropped, and so is one whose listener for its what code
            // is null.
            if (b == null) return;
            if (msg.what == 10 && b.onScheduledAdsChangedListener != null) {
                b.onScheduledAdsChangedListener.getScheduledAdsCompleted(b.schedulerAdsBeanList, b.positionCode);
            } else if (msg.what == 20 && b.onShowAdsChangedListener != null) {
                // On what 20 a null bean means the fetch gave nothing, so the error method gets a
                // fixed message instead.
                if (b.showAdsMuteBean == null) {
                    b.onShowAdsChangedListener.getShowAdsError("展示广告获取超时或失败", b.positionCode, b.getADListener);
                } else {
                    b.onShowAdsChangedListener.getShowAdsCompleted(b.showAdsMuteBean, b.positionCode, b.getADListener);
                }
            } else if (msg.what == 40 && b.onShowAdsChangedListener != null) {
                // Unlike what 20, the bean goes to checkAdsCompleted even when it is null.
                b.onShowAdsChangedListener.checkAdsCompleted(b.showAdsMuteBean, b.positionCode, b.checkADListener);
            }
        }
    };

    /** Reports an impression or click URL in the background; the answer is ignored. */
    @Override
    public void fire(final String url) {
        dataThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                fireNow(url);
            }
        });
    }

    @Override
    public int fireNow(String url) {
        // Runs on the caller's thread and returns PixelFire's result; fire is the background form
        // of this call.
        return PixelFire.getInstance(AdManage.getInstance().getContext()).fireNow(url, "");
    }
}
