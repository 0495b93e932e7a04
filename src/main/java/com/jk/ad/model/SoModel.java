/*
 * Does the network and file work behind the ad calls on background pools and delivers results
 * through mHandler messages. Each query builds a URL from a Constant endpoint plus the encoded
 * position code, MAC and device model. appendCommonParams then adds OS, resolution, channel,
 * location and user id, all read from the AdManage singleton. getScheduledAds parses a list of
 * schedule beans and posts message code 10. getShowAds and checkShowAds parse a ShowAdsMuteBean
 * and post codes 20 and 40; their Timer posts the same code without data once the AdManage timeout
 * passes. download and delete run on the file pool and hand off to PixelFire.
 */
package com.jk.ad.model;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jk.ad.base.BaseModel;
import com.jk.ad.base.Constant;
import com.jk.ad.base.Contact;
import com.jk.ad.bean.LocationInfoBean;
import com.jk.ad.bean.SchedulerAdsBean;
import com.jk.ad.bean.ShowAdsMuteBean;
import com.jk.ad.listener.DownLoadListener;
import com.jk.ad.manage.AdManage;
import com.jk.ad.manage.CheckADListener;
import com.jk.ad.manage.GetADListener;
import com.jk.ad.utils.DeviceInfoUtil;
import com.jk.ad.utils.DisplayUtil;
import com.jk.ad.utils.LocationUtils;
import com.jk.ad.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import sdk.PixelFire;

public class SoModel extends BaseModel implements Contact.IModel {

    /**
     * 单例模式
     */
    private SoModel() {
    }

    /**
     * 单例模式，懒汉模式
     *
     * @return IModel
     */
    public static Contact.IModel getInstance() {

        // The null check is repeated inside the lock, so two threads that both saw null don't each
        // build a SoModel.
        if (instance == null) {//懒汉加锁
            synchronized (SoModel.class) {
                if (instance == null) {
                    instance = new SoModel();
                }
            }
        }
        return instance;
    }

    //region----IModel方法
    /**
     * 获取排期广告信息
     */

    @Override
    public void getScheduledAds(String positionCode, String value, Contact.OnScheduledAdsChangedListener onScheduledAdsChangedListener) {

        // Runs on dataThreadPool so the blocking getNow call stays off the caller's thread; the
        // listener is reached only through mHandler.
        dataThreadPool.submit(new Runnable() {
            @Override
            public void run() {

                String url;

                // An absolute setting is used as-is. Otherwise a fixed host is put in front of it.
                // Parameter values are URL encoded.
                url = Constant.SCHEDULE.startsWith("http") ? Constant.SCHEDULE + "?positionCode=" + encode(positionCode) + "&forcemac=" + encode(value) + "&tvModel=" + encode(android.os.Build.MODEL) : "http://203.0.113.17:17002/" + Constant.SCHEDULE + "?positionCode=" + encode(positionCode) + "&forcemac=" + encode(value) + "&tvModel=" + encode(android.os.Build.MODEL);

                // Strips any spaces left in the URL. Encoded values carry their spaces as "+".
                url = appendCommonParams(url).replace(" ", "");

                LogUtils.i("JK-SDK", simpleName + getThreadName() + "获取排期广告url：" + url);

                // getNow blocks until the reply arrives. This request has no timer, so it posts
                // only after the call returns, however long that takes.
                String result = PixelFire.getInstance(AdManage.getInstance().getContext()).getNow(url);

                LogUtils.i("JK-SDK", simpleName + "获取排期广告result：" + result);

                // Stays null when the reply is empty or malformed, because the exception is
                // caught. The message is still sent, so the handler for code 10 receives a null
                // list.
                ArrayList<SchedulerAdsBean> schedulerAdsBeanList = null;

                try {

                    Gson gson = new Gson();

                    Type type = new TypeToken<ArrayList<SchedulerAdsBean>>() {
                    }.getType();

                    schedulerAdsBeanList = gson.fromJson(result, type);

                } catch (Exception e) {

                    LogUtils.i("JK-SDK", simpleName + "获取排期广告失败：" + e.getLocalizedMessage());
                }

                // The bundle carries the listener and position code with the parsed list so the
                // handler can route the result.
                Message message = mHandler.obtainMessage();

                MessageBundle messageBundle = new MessageBundle();

                messageBundle.onScheduledAdsChangedListener = onScheduledAdsChangedListener;
                messageBundle.schedulerAdsBeanList = schedulerAdsBeanList;
                messageBundle.positionCode = positionCode;
                message.what = 10;
                message.obj = messageBundle;

                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * 延时和超时未获取到结果，返回异常
     */
    @Override
    public void checkShowAds(String positionCode, String value, CheckADListener checkADListener, Contact.OnShowAdsChangedListener onShowAdsChangedListener) {

        dataThreadPool.submit(new Runnable() {
            @Override
            public void run() {

                String url;

                // Same URL rule as the schedule request, but against the SHOWPOSITION endpoint.
                url = Constant.SHOWPOSITION.startsWith("http") ? Constant.SHOWPOSITION + "?positionCode=" + encode(positionCode) + "&forcemac=" + encode(value) + "&tvModel=" + encode(android.os.Build.MODEL) : "http://203.0.113.17:17002/" + Constant.SHOWPOSITION + "?positionCode=" + encode(positionCode) + "&forcemac=" + encode(value) + "&tvModel=" + encode(android.os.Build.MODEL);

                url = appendCommonParams(url).replace(" ", "");

                LogUtils.i("JK-SDK", simpleName + getThreadName() + "检查展示广告url：" + url);

                // Taken before the blocking call, so spendTime covers the whole request.
                long startTime = System.currentTimeMillis();

                //超时后通过Handler回调
                Timer timer = new Timer();

                // Fires after the AdManage timeout; with the default 2f the delay is (int)(2f *
                // 1000f) = 2000 ms. It posts code 40 with showAdsMuteBean unset, so the handler
                // gets the listeners but no data.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = mHandler.obtainMessage();

                        MessageBundle messageBundle = new MessageBundle();

                        messageBundle.checkADListener = checkADListener;
                        messageBundle.onShowAdsChangedListener = onShowAdsChangedListener;
                        messageBundle.positionCode = positionCode;
                        message.what = 40;
                        message.obj = messageBundle;

                        mHandler.sendMessage(message);

                        // Cancelling from inside the task ends the Timer's thread once this run
                        // finishes.
                        timer.cancel();
                    }
                }, (int) (AdManage.getInstance().getHttpOutTime() * 1000f));


                String result = PixelFire.getInstance(AdManage.getInstance().getContext()).getNow(url);

                LogUtils.i("JK-SDK", simpleName + "检查展示广告result：" + result);

                // Null if the reply is null or can't be parsed; the bundle is still built and sent
                // if it arrives in time.
                ShowAdsMuteBean showAdsMuteBean = null;

                try {

                    Gson gson = new Gson();

                    showAdsMuteBean = gson.fromJson(result, ShowAdsMuteBean.class);


                } catch (Exception e) {

                    LogUtils.i("JK-SDK", simpleName + "检查展示广告失败：" + e.getLocalizedMessage());
                }

                Message message = mHandler.obtainMessage();

                MessageBundle messageBundle = new MessageBundle();

                messageBundle.checkADListener = checkADListener;
                messageBundle.onShowAdsChangedListener = onShowAdsChangedListener;
                messageBundle.positionCode = positionCode;
                message.what = 40;
                message.obj = messageBundle;

                messageBundle.showAdsMuteBean = showAdsMuteBean;

                long endTime = System.currentTimeMillis();

                long spendTime = endTime - startTime;

                LogUtils.i("JK-SDK", "检查广告素材服务器返回时间差：" + spendTime);

                // Only a reply within the timeout is posted. With 2000 ms, a reply after 1500 ms
                // cancels the timer and posts its data. A reply after 2500 ms is dropped, since
                // the timer has already posted code 40 without data.
                if (spendTime <= AdManage.getInstance().getHttpOutTime() * 1000f) {

                    timer.cancel();//未超时，取消定时并返回结果

                    mHandler.sendMessage(message);

                }
            }
        });
    }

    /**
     * 延时和超时未获取到结果，返回异常
     */

    @Override
    public void getShowAds(String positionCode, String value, GetADListener getADListener, Contact.OnShowAdsChangedListener onShowAdsChangedListener) {

        dataThreadPool.submit(new Runnable() {
            @Override
            public void run() {

                String url;

                // Same flow as checkShowAds, but the bundle carries the GetADListener and uses
                // code 20.
                url = Constant.SHOWPOSITION.startsWith("http") ? Constant.SHOWPOSITION + "?positionCode=" + encode(positionCode) + "&forcemac=" + encode(value) + "&tvModel=" + encode(android.os.Build.MODEL) : "http://203.0.113.17:17002/" + Constant.SHOWPOSITION + "?positionCode=" + encode(positionCode) + "&forcemac=" + encode(value) + "&tvModel=" + encode(android.os.Build.MODEL);

                url = appendCommonParams(url).replace(" ", "");

                LogUtils.i("JK-SDK", simpleName + getThreadName() + "获取展示广告url：" + url);

                long startTime = System.currentTimeMillis();

                //超时后通过Handler回调
                Timer timer = new Timer();

                // Timeout path for code 20: it sends the listeners and position code with no
                // parsed bean.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = mHandler.obtainMessage();
                        MessageBundle messageBundle = new MessageBundle();
                        messageBundle.getADListener = getADListener;
                        messageBundle.onShowAdsChangedListener = onShowAdsChangedListener;
                        messageBundle.positionCode = positionCode;
                        message.what = 20;
                        message.obj = messageBundle;

                        mHandler.sendMessage(message);
                        timer.cancel();
                    }
                }, (int) (AdManage.getInstance().getHttpOutTime() * 1000f));


                String result = PixelFire.getInstance(AdManage.getInstance().getContext()).getNow(url);

                LogUtils.i("JK-SDK", simpleName + "获取展示广告result：" + result);

                ShowAdsMuteBean showAdsMuteBean = null;

                try {

                    Gson gson = new Gson();

                    showAdsMuteBean = gson.fromJson(result, ShowAdsMuteBean.class);

                } catch (Exception e) {

                    LogUtils.i("JK-SDK", simpleName + "获取展示广告失败：" + e.getLocalizedMessage());

                }

                Message message = mHandler.obtainMessage();

                MessageBundle messageBundle = new MessageBundle();

                messageBundle.getADListener = getADListener;
                messageBundle.onShowAdsChangedListener = onShowAdsChangedListener;
                messageBundle.positionCode = positionCode;
                message.what = 20;
                message.obj = messageBundle;

                messageBundle.showAdsMuteBean = showAdsMuteBean;

                long endTime = System.currentTimeMillis();

                long spendTime = endTime - startTime;

                LogUtils.i("JK-SDK", "检查广告素材服务器返回时间差：" + spendTime);

                // Same cut-off as checkShowAds: with the 2f default, a reply after 3000 ms is
                // dropped in favour of the timer's empty message.
                if (spendTime <= AdManage.getInstance().getHttpOutTime() * 1000f) {

                    timer.cancel();//未超时，取消定时并返回结果

                    mHandler.sendMessage(message);

                }
            }
        });
    }



    @Override
    public void download(String url, String filePath, DownLoadListener downLoadListener) {

        // Uses fileThreadPool rather than dataThreadPool for file work.
        fileThreadPool.submit(new Runnable() {
            @Override
            public void run() {


                LogUtils.i("JK-SDK", simpleName + getThreadName() + "获取素材url：" + url);

                File file = new File(filePath);

                // filePath needs a directory part. For a bare file name getParentFile() is null,
                // and the exists() call would then throw.
                File parent = file.getParentFile();

                if (!parent.exists()) {//当目录不存在

                    parent.mkdirs();//创建目录结构
                }

                // The parent directory is created first so the file can be written at filePath.
                PixelFire.getInstance(AdManage.getInstance().getContext()).download(url, filePath);
            }
        });

    }


    /**
     * 在存储中删除
     */

    @Override
    public void delete(String filePath) {

        fileThreadPool.submit(new Runnable() {
            @Override
            public void run() {

                // Deletion is queued on the same file pool as downloads, so it runs in order with
                // the work already queued there.
                PixelFire.getInstance(AdManage.getInstance().getContext()).unlinkNow(filePath);
            }
        });

    }


    /**
     * Parameters are joined with "&", so requestUrl must already carry a query. The AdManage width
     * and height are used only when both are positive; 1920 and 0, for example, fall back to the
     * screen size from DisplayUtil.
     */
    private String appendCommonParams(String requestUrl) {

        Context context = AdManage.getInstance().getContext();
        //添加系统参数
        if (AdManage.getInstance().getDisplayWidth() > 0 && AdManage.getInstance().getDisplayHeight() > 0) {

            requestUrl = requestUrl +
                    "&os=android" +
                    "&osversion=" + DeviceInfoUtil.getOSVersion() +
                    "&resolution=" + AdManage.getInstance().getDisplayWidth() + "x" + AdManage.getInstance().getDisplayHeight() +
                    "&channel=" + AdManage.getInstance().getChannel();
        } else {

            requestUrl = requestUrl +
                    "&os=android" +
                    "&osversion=" + DeviceInfoUtil.getOSVersion() +
                    "&resolution=" + DisplayUtil.getScreenWidth(context) + "x" + DisplayUtil.getScreenHeight(context) +
                    "&channel=" + AdManage.getInstance().getChannel();
        }

        //添加定位参数
        LocationInfoBean locationInfoBean = AdManage.getInstance().getLocationInfoBean();

        // A set LocationInfoBean takes precedence and is sent as longitude, latitude, altitude.
        // Without one, coordinates are sent only while locationOn is true.
        if (locationInfoBean != null) {

            requestUrl = requestUrl +
                    "&gps=" + locationInfoBean.getLongitude() + "," + locationInfoBean.getLatitude() + "," + locationInfoBean.getAltitude();

        } else {

            if (AdManage.getInstance().isLocationOn()) {

                // getLocations is called once for each of the three coordinates.
                requestUrl = requestUrl +
                        "&gps=" + LocationUtils.getLocations(context)[0] + "," + LocationUtils.getLocations(context)[1] + "," + LocationUtils.getLocations(context)[2];

            }
        }

        //添加用户标识
        requestUrl = requestUrl + "&userId=" + encode(AdManage.getInstance().getUserId());
        return requestUrl;
    }

    private String getThreadName() {

        // Gives log lines the name of the pool thread running the request.
        return "[" + Thread.currentThread().getName() + "]";
    }

    /**
     * Takes any Object and goes through String.valueOf, so a null user id is sent as the text
     * "null". UTF-8 support is required of every Java platform, so the raw-text fallback is not
     * expected to run.
     */
    private String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
    //endregion
}
