/*
 * Defines IModel, the ad calls a model offers, and the two listener types the model reports back
 * through. A task calls an IModel method with a position code and a listener; the model answers
 * later on that listener, passing the position code back as where or adCode.
 */
package com.jk.ad.base;

import com.jk.ad.bean.SchedulerAdsBean;
import com.jk.ad.bean.ShowAdsMuteBean;
import com.jk.ad.listener.DownLoadListener;
import com.jk.ad.manage.CheckADListener;
import com.jk.ad.manage.GetADListener;

import java.util.List;

/** The contract between the ad tasks and the model that does their network and file work. */
public interface Contact {

    interface IModel {
        /**
         * Answers through getScheduledAdsCompleted, which BaseModel delivers on the main thread
         * under what code 10.
         */
        void getScheduledAds(String positionCode, String value, OnScheduledAdsChangedListener listener);

        /**
         * Answers through checkAdsCompleted, which BaseModel delivers under what code 40 together
         * with checkADListener.
         */
        void checkShowAds(String positionCode, String value, CheckADListener checkADListener, OnShowAdsChangedListener listener);

        /**
         * Answers through getShowAdsCompleted or getShowAdsError, both under what code 20.
         */
        void getShowAds(String positionCode, String value, GetADListener getADListener, OnShowAdsChangedListener listener);

        void download(String url, String filePath, DownLoadListener downLoadListener);

        void delete(String filePath);

        void fire(String url);

        int fireNow(String url);
    }

    interface OnScheduledAdsChangedListener {
        void getScheduledAdsCompleted(List<SchedulerAdsBean> list, String where);

        void getScheduledAdsError(String e, String where);
    }

    interface OnShowAdsChangedListener {
        void checkAdsCompleted(ShowAdsMuteBean bean, String adCode, CheckADListener listener);

        void getShowAdsCompleted(ShowAdsMuteBean bean, String adCode, GetADListener listener);

        void getShowAdsError(String what, String adCode, GetADListener listener);
    }
}
