/*
 * Keeps each ad position's local folder in step with the server's scheduled ad list. start posts
 * to a Handler whose callback reschedules itself by AdManage's time value and then requests the
 * schedule for all position codes at once. The model answers through getScheduledAdsCompleted,
 * which downloads materials a folder lacks and deletes files no longer listed, using the model
 * stored by the request.
 */
package com.jk.ad.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jk.ad.base.BaseTask;
import com.jk.ad.base.Constant;
import com.jk.ad.base.Contact;
import com.jk.ad.bean.SchedulerAdsBean;
import com.jk.ad.helper.SchedulerAdsHelper;
import com.jk.ad.listener.DownLoadListener;
import com.jk.ad.manage.AdManage;
import com.jk.ad.utils.FileUtils;
import com.jk.ad.utils.ListUtils;
import com.jk.ad.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import sdk.PixelFire;

public class SchedulerAdsTask extends BaseTask implements Contact.OnScheduledAdsChangedListener {

    private static SchedulerAdsTask instance;

    private Contact.IModel model;

    private final int WHAT_SCHEDULER = 10;

    private final String simpleName = "[SchedulerAdsTask]";

    private Handler mHandler;

    private SchedulerAdsTask() {
        // The Handler is built with the constructor that binds to the calling thread's Looper, so
        // the first getInstance call must come from a thread that has one; every fetch then starts
        // on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A positive time, used as a delay in milliseconds, makes this a repeating poll:
                // pending messages are cleared so only one timer is queued, and the next tick is
                // posted before the fetch. With zero or less the fetch runs once.
                int time = AdManage.getInstance().getTime();
                if (time > 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessageDelayed(WHAT_SCHEDULER, time);
                }
                getSchedulerAds();
                return false;
            }
        });
    }

    public static SchedulerAdsTask getInstance() {
        if (instance == null) {
            synchronized (SchedulerAdsTask.class) {
                if (instance == null) {
                    instance = new SchedulerAdsTask();
                }
            }
        }
        return instance;
    }

    private void getSchedulerAds() {
        if (TextUtils.isEmpty(Constant.SCHEDULE)) {
            LogUtils.i("JK-SDK", simpleName + "排期广告前缀为空");
            return;
        }
        List<String> names = AdManage.getInstance().getPositionCodes();
        // Joins the non-empty position codes into one request key: codes A, empty and B build
        // "A,B," and the trim leaves "A,B". An empty list leaves an empty string, which the length
        // check passes over.
        String where = "";
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            where += name + ",";
        }
        if (where.length() > 1 && where.endsWith(",")) {
            where = where.substring(0, where.length() - 1);
        }
        // Stored in the field because the completion callback downloads and deletes through this
        // same model.
        model = getModel();
        String mac = PixelFire.getInstance(AdManage.getInstance().getContext()).getMac();
        model.getScheduledAds(where, mac, this);
    }

    /**
     * Handles every position in the key separately; a null list or empty key returns early, so
     * local files stay as they are.
     */
    @Override
    public void getScheduledAdsCompleted(List<SchedulerAdsBean> list, String where) {
        if (list == null) {
            LogUtils.i("JK-SDK", simpleName + where + "排期广告为空");
            return;
        }
        if (TextUtils.isEmpty(where)) {
            return;
        }
        String[] split = where.split(",");
        if (split == null) {
            return;
        }
        for (int i = 0; i < split.length; i++) {
            String name = split[i];
            List<String> downUrl = SchedulerAdsHelper.geturls(list, name);
            LogUtils.e("JK-SDK", simpleName + name + "网络获取的Url地址：" + downUrl);
            // Names are taken from this position's own URLs, matching how downloads are saved.
            List<String> downNames = new ArrayList<>();
            for (String url : downUrl) {
                downNames.add(FileUtils.getFileName(url));
            }
            List<String> fileNameList = FileUtils.getFileNameList(AdManage.getInstance().getPath(name));
            // The two diff calls with swapped arguments give, as used here, the names to fetch and
            // the local files to drop: remote a.mp4 and b.jpg against local b.jpg and c.png
            // download a.mp4 and delete c.png.
            List<String> down = ListUtils.diff(downNames, fileNameList);
            List<String> delete = ListUtils.diff(fileNameList, downNames);
            List<String> downURLs = SchedulerAdsHelper.getDownUrls(downUrl, down);
            LogUtils.e("JK-SDK", simpleName + name + "需要下载文件的文件地址：" + downURLs);
            LogUtils.e("JK-SDK", simpleName + name + "需要删除文件的文件地址：" + delete);
            if (downURLs != null && downURLs.size() != 0) {
                for (int j = 0; j < downURLs.size(); j++) {
                    String url = downURLs.get(j);
                    if (!TextUtils.isEmpty(url)) {
                        LogUtils.i("JK-SDK", simpleName + name + "下载第" + j + "个文件");
                        String savePath = AdManage.getInstance().getPath(name) + "/" + FileUtils.getFileName(url);
                        LogUtils.i("JK-SDK", simpleName + name + "需要下载文件路径：" + savePath);
                        if (model != null) {
                            // Downloads start without waiting for one another and the listener
                            // only logs; a file still absent on the next scheduled run lands in
                            // the download list again.
                            model.download(url, savePath, new DownLoadListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFinish(String filePath) {
                                    LogUtils.i("JK-SDK", simpleName + name + "下载完成：" + filePath);
                                }

                                @Override
                                public void onFail(String e) {
                                    LogUtils.i("JK-SDK", simpleName + name + "下载失败：" + e);
                                }
                            });
                        }
                    }
                }
            }
            if (delete != null && delete.size() != 0) {
                for (int j = 0; j < delete.size(); j++) {
                    String deleteFileName = delete.get(j);
                    String deleteSavePath = AdManage.getInstance().getPath(name) + "/" + deleteFileName;
                    LogUtils.i("JK-SDK", simpleName + name + "需要删除文件路径：" + deleteSavePath);
                    model.delete(deleteSavePath);
                }
            }
        }
    }

    @Override
    public void getScheduledAdsError(String e, String where) {
        LogUtils.i("JK-SDK", simpleName + where + "排期广告获取失败：" + e);
    }

    /**
     * Clearing first keeps repeated calls from stacking timers; the immediate message fetches at
     * once and, with a positive poll time, starts the repeat cycle.
     */
    public void start() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(WHAT_SCHEDULER);
    }
}
