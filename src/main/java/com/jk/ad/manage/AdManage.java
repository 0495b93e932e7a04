/*
 * Singleton entry point that holds the SDK configuration and forwards ad queries to the task
 * singletons. The host calls init(Context) first. init builds the PixelFire instance from the
 * current channel and extra MAC, so those two setters must come before it. checkAds and getAds
 * refuse to run until init has set pixelFire. They then read the device MAC and pass a
 * media-prefixed position code to ShowAdsTask. The other setters store values that SoModel reads
 * back through getInstance() when it builds request URLs, and most return the singleton so calls
 * can be chained.
 */
package com.jk.ad.manage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jk.ad.base.Constant;
import com.jk.ad.bean.LocationInfoBean;
import com.jk.ad.listener.OnLogListener;
import com.jk.ad.task.SchedulerAdsTask;
import com.jk.ad.task.ShowAdsTask;
import com.jk.ad.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdk.PixelFire;

public class AdManage {

    //region--参数变量
    //adSimpleName
    private String simpleName="[AdManage]";

    //locationInfoBean
    private LocationInfoBean locationInfoBean;

    //httpOutTime
    private float httpOutTime=2f;

    //path，sd卡保存路径
    private String path;

    //context
    private Context context;


    //mac地址
    private String extraMac;
    //PixelFireSDK
    private PixelFire pixelFire;

    //日志监听
    private OnLogListener onLogListener;
    //userId
    private String userId="";
    //positionCodes
    private List<String> positionCodes;

    /**
     * Prefix that getRealPositionCode joins to position codes; an empty or null value turns
     * prefixing off.
     */
    private String media = "medianame";

    /**
     * Given to PixelFire during init, with "C0" used when empty, and also sent as the channel URL
     * parameter on every request SoModel builds.
     */
    private String channel = "C0";

    //需要定位的定位状态
    private boolean locationOn = true;
    //屏幕宽度，屏幕高度
    private int displayWidth, displayHeight;
    //时长
    private int time;
    //endregion

    //region-------------版本管理
    public static int getVersionCode() {
        return 20121501;
    }

    public static String getVersionName() {

        return "2.0.1";
    }
    //endregion


    //region-----------单例模式+构造器
    private AdManage() {
        // The default code is stored without the media prefix, unlike the codes that
        // setPositionCodes stores; setPositionCodes replaces this list entirely.
        positionCodes = new ArrayList<>();
        positionCodes.add("test202002");
    }

    /**
     * 单例模式
     */
    private volatile static AdManage instance;

    /**
     * 单例模式，获取线程安全类
     *
     * @return AdManage
     */
    public static AdManage getInstance() {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from each building an instance, and the volatile field publishes the finished
        // object.
        if (instance == null) {
            synchronized (AdManage.class) {
                if (instance == null) {
                    instance = new AdManage();
                }
            }
        }
        return instance;
    }
    //endregion


    //region----------对外核心方法


    /**
     * 用于查询广告
     */
    public void checkAds(String positionCode, CheckADListener checkADListener) {//只返回次数

        // Only init sets pixelFire, so init must run first; until then the listener gets a count
        // of 0 and ShowAdsTask is never called.
        if (pixelFire == null) {

            LogUtils.i("JK-SDK", simpleName + "请初始化相关组件如AdManage.getInstance().init(Context, Path)");

            if (checkADListener != null)
                checkADListener.ADCount(0);

            return;
        }

        // The MAC is read again on each query and sent together with the prefixed position code.
        String value = PixelFire.getInstance(context).getMac();

        ShowAdsTask.getInstance().checkAds(getRealPositionCode(positionCode), value, null, checkADListener);
    }

    /**
     * 获取广告结果, 包括异常
     *
     * @param positionCode 位置code
     * @param getADListener  接口
     */

    public void getAds(String positionCode, GetADListener getADListener) {

        // Same guard as checkAds, but the failure goes to ADError with the same text as the log
        // line.
        if (pixelFire == null) {

            LogUtils.i("JK-SDK", simpleName + "请初始化相关组件如AdManage.getInstance().init(Context, Path)");

            if (getADListener != null)
                getADListener.ADError("请初始化相关组件如AdManage.getInstance().init(Context, Path)");

            return;
        }

        String value = PixelFire.getInstance(context).getMac();

        ShowAdsTask.getInstance().getShowAds(getRealPositionCode(positionCode), value, null, getADListener);
    }

    /**
     * 开启调度服务
     */

    public void initAds() {

        // Starts the scheduler task without checking that init has run.
        SchedulerAdsTask.getInstance().start();
    }


    public List<String> onClickWithReturn(String positionCode) {

        // getInstance() is this same singleton, so the code is prefixed with the current media
        // before the click is recorded.
        positionCode = getInstance().getRealPositionCode(positionCode);
        return ShowAdsTask.getInstance().onClickWithReturn(positionCode);
    }

    public void onClick(String positionCode) {

        positionCode = getInstance().getRealPositionCode(positionCode);
        ShowAdsTask.getInstance().onClick(positionCode);
    }
    //endregion


    //region-----------Setter--getter
    /**
     * 获取 定位信息
     */
    public LocationInfoBean getLocationInfoBean() {
        return locationInfoBean;
    }

    public AdManage setLocationInfoBean(LocationInfoBean locationInfoBean) {
        this.locationInfoBean = locationInfoBean;

        return this;
    }

    public float getHttpOutTime() {
        return httpOutTime;
    }

    public AdManage setHttpOutTime(float httpOutTime) {

        // Non-positive values are ignored. SoModel multiplies the seconds by 1000 for its timers,
        // so the default 2f gives a 2000 ms limit.
        if (httpOutTime > 0f) {
            this.httpOutTime = httpOutTime;
        }
        return this;
    }

    /**
     * 设置用户ID
     *
     * @param userId    用户ID
     */
    public AdManage setUserId(String userId) {
        this.userId = userId;
        return instance;
    }

    /**
     * 设置排期位置
     */
    public AdManage setPositionCodes(List<String> positionCodes) {

        // Builds a new list, so the caller's list isn't kept. Each entry is prefixed: with media
        // "medianame", "home" is stored as "medianame-home".
        this.positionCodes = new ArrayList<>();

        for (int i = 0; i < positionCodes.size(); i++) {

            String value=getRealPositionCode(positionCodes.get(i));

            this.positionCodes.add(value);
        }


        return instance;
    }

    public String getPath(String path) {

        // Without setPath, the base falls back to the external storage directory, resolved once
        // and then cached. For example, getPath("a.mp4") yields base/jkad/a.mp4.
        if (this.path == null) {
            this.path = Environment.getExternalStorageDirectory().getPath();
        }

        return this.path + File.separator + "jkad" + File.separator + path;

    }

    public int getTime() {
        return this.time;
    }

    public String getUserId() {
        return this.userId;
    }

    public List<String> getPositionCodes() {
        return this.positionCodes;
    }


    public Context getContext() {
        return context;
    }

    //endregion

    //region------------------初始化和属性设置
    public AdManage init(Context context) {

        // Only the application context is stored here, while PixelFire.getInstance receives the
        // argument as passed.
        this.context = context.getApplicationContext();

        pixelFire = PixelFire.getInstance(context);

        // Channel and custom MAC are handed over before initialize(), so setChannel or setExtraMac
        // called after init only change the URL parameters, not PixelFire.
        pixelFire.setChannel(TextUtils.isEmpty(channel) ? "C0" : channel);

        pixelFire.setCustomMac(extraMac);

        pixelFire.initialize();

        return instance;
    }

    public AdManage setScheduleUrl(String scheduleUrl) {
        // Writes a static in Constant that SoModel reads on every schedule request, so the change
        // applies to later requests.
        Constant.SCHEDULE = scheduleUrl;
        return instance;
    }

    public AdManage setShowPositionUrl(String showPositionUrl) {
        Constant.SHOWPOSITION = showPositionUrl;
        return instance;
    }

    public AdManage setExtraMac(String extraMac) {
        this.extraMac = extraMac;
        return instance;
    }

    public AdManage setPath(String path) {
        this.path = path;
        return instance;
    }

    public AdManage isSystemLog(boolean isSystemLog) {

        // Sets the static LogUtils.isDebug flag, which is shared across the process.
        LogUtils.isDebug = isSystemLog;
        return instance;
    }

    public AdManage setOnLogListener(OnLogListener onLogListener) {

        this.onLogListener = onLogListener;

        return this;
    }

    public OnLogListener getOnLogListener() {
        return onLogListener;
    }

    public AdManage setTime(int time) {

        // Only positive values are stored; time stays 0 until then.
        if (time > 0) {
            this.time = time;
        }
        return instance;
    }

    public AdManage setMedia(String media) {

        this.media = media;
        return instance;
    }

    public String getMedia() {
        return media;
    }

    public AdManage setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AdManage setLocationOn(boolean locationOn) {

        this.locationOn = locationOn;
        return this;
    }

    public boolean isLocationOn() {
        return this.locationOn;
    }


    public AdManage setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
        return this;
    }


    public int getDisplayWidth() {
        return this.displayWidth;
    }


    public AdManage setDisplayHeight(int displayHeight) {

        this.displayHeight = displayHeight;
        return this;
    }


    public int getDisplayHeight() {
        return this.displayHeight;
    }

    public String getChannel() {
        return this.channel ;
    }

    /**
     * Example with media "medianame": "test" becomes "medianame-test", and "medianame-test" is
     * returned unchanged. Only startsWith is checked, with no dash, so "medianameX" also counts as
     * already prefixed. An empty or null code or media passes through untouched.
     */
    public String getRealPositionCode(String positionCode) {

        String media=getMedia();

        if (TextUtils.isEmpty(positionCode) || TextUtils.isEmpty(media))
            return positionCode;

        if (positionCode.startsWith(media)) {
            return positionCode;
        } else {

            return media + "-" + positionCode;
        }
    }

    //endregion

}
