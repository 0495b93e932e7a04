/*
 * Handles two intent actions on the IntentService worker thread, each starting one network request
 * whose callback stores the result in AppState. ACTION_UPDATE_APP_SPLASH fetches the launch splash
 * configuration and keeps it. It caches the splash image when the configuration is inside its time
 * window and the image URL is new. ACTION_UPDATE_DRIVER_BACKGROUND fetches background data for the
 * preferred address, keeps it and preloads its image groups. It posts a DriverBackgroundEvent on
 * AppGlobals.adEventBus when a group is ready or, after an error, when a background is already
 * stored. The service registers with that bus in onCreate, unregisters in onDestroy, and runs in
 * the foreground on Android 8.0 and above.
 */
package cn.obbetor.android.client.component.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.beans.DriverBackground;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.home.driver.event.DriverBackgroundEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.TimeUtils;

import com.android.volley.VolleyError;

public class EDJService extends IntentService {

    /**
     * Actions are matched with equals in onHandleIntent; an intent with any other action, or none,
     * does nothing.
     */
    public static final String ACTION_UPDATE_APP_SPLASH = "cn.obbetor.android.ACTION_UPDATE_APP_SPLASH";

    public static final String ACTION_UPDATE_DRIVER_BACKGROUND = "cn.obbetor.android.ACTION_UPDATE_DRIVER_BACKGROUND";

    /**
     * Handle of the newest background request, kept so the next fetch can cancel it.
     */
    private RequestHandle backgroundRequest;
    Logger log = Logger.create(EDJService.class.getSimpleName());

    private static final int FOREGROUND_NOTIFICATION_ID = 2;

    public EDJService() {
        super("EDJService");
        // With redelivery on, an intent whose onHandleIntent had not returned when the process
        // died is delivered again instead of being lost.
        setIntentRedelivery(true);
    }

    private void fetchSplashConfig() {
        ConfigRequests.requestSplash(new ResponseListener<Splash>() {
            @Override
            public void onSuccess(RequestHandle handle, Splash data) {
                // A missing configuration or image URL clears the stored splash and stops; nothing
                // is downloaded.
                if (data == null || TextUtils.isEmpty(data.getSplashImageUrl())) {
                    AppState.setSplash((Splash) null);
                    return;
                }

                // The previous splash is read before the new one overwrites it, as it is the only
                // input to the URL comparison below; the new data is kept even when it is outside
                // its time window.
                Splash lastSplash = AppState.getSplash();
                AppState.setSplash(data);

                // 闪屏在使用时间内
                if (TimeUtils.isNowBetween(data.getStartAt(), data.getEndAt())) {
                    // 本地无缓存，直接下载
                    if (null == lastSplash) {
                        Logger.create("splash_dev").debug("EDJService getSplashConfig success response: 本地无闪屏缓存，直接下载(%s)",
                                data.getSplashImageUrl());
                        Logger.record("splash",
                                String.format("EDJService getSplashConfig success response: 本地无闪屏缓存，直接下载(%s)", data.getSplashImageUrl()));
                        cacheSplashImage(data.getSplashImageUrl());
                    }
                    // 本地有缓存，地址变化，清除已有缓存并下载
                    else if (!lastSplash.getSplashImageUrl().equals(data.getSplashImageUrl())) {
                        Logger.create("splash_dev").debug("EDJService getSplashConfig success response: 闪屏地址变化，清除(%s), 下载(%s)",
                                lastSplash.getSplashImageUrl(), data.getSplashImageUrl());
                        Logger.record("splash",
                                String.format("EDJService getSplashConfig success response: 闪屏地址变化，清除(%s), 下载(%s)", lastSplash.getSplashImageUrl(),
                                        data.getSplashImageUrl()));
                        // Runs before cacheSplashImage, so the new image is stored after the clear
                        // rather than removed by it.
                        ImageLoader2.clearCache();
                        cacheSplashImage(data.getSplashImageUrl());
                    }
                    // 本地有缓存，地址无变化
                    else {
                        Logger.create("splash_dev").debug("EDJService getSplashConfig success response: 闪屏地址无变化(%s)",
                                data.getSplashImageUrl());
                        Logger.record("splash",
                                String.format("EDJService getSplashConfig success response: 闪屏地址无变化(%s)", data.getSplashImageUrl()));
                    }
                }
                // 闪屏不在使用期内
                else {
                    // Outside the window only log lines are written; no image is fetched and the
                    // stored splash is not cleared.
                    if (!TextUtils.isEmpty(data.getSplashImageUrl())) {
                        Logger.create("splash_dev").debug("EDJService getSplashConfig success response: new splash（%s）不在使用期内",
                                data.getSplashImageUrl());
                        Logger.record("splash",
                                String.format("EDJService getSplashConfig success response: new splash（%s）不在使用期内", data.getSplashImageUrl()));
                    } else {
                        Logger.create("splash_dev").debug("EDJService getSplashConfig success response: 没有可加载的闪屏图片");
                        Logger.record("splash", "EDJService getSplashConfig success response: 没有可加载的闪屏图片");
                    }
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // A failed request leaves AppState unchanged, so the previously stored splash
                // stays.
                Logger.create("splash_dev").debug("EDJService getSplashConfig request error = %s", error.getLocalizedMessage());
                Logger.record("splash", String.format("EDJService getSplashConfig request error = %s", error.getLocalizedMessage()));
            }
        });
    }

    private void fetchDriverBackground() {
        // Without a preferred address no request is made and the stored background stays as it is.
        AddressInfo2 addressInfo2 = LocationManager2.getInstance().getPreferredAddress();
        if (addressInfo2 != null) {
            // The earlier request is cancelled before a new one is issued, so backgroundRequest
            // refers to at most one live request.
            if (backgroundRequest != null) {
                backgroundRequest.cancel();
            }
            backgroundRequest = DriverApi.getCityActivity(addressInfo2, new ResponseListener<DriverBackground>() {
                @Override
                public void onSuccess(RequestHandle handle, DriverBackground data) {
                    // Stored before any preloading, so the data is kept even when an image URL is
                    // empty or a preload fails.
                    AppState.setDriverBackground(data);
                    // 预加载背景图片
                    if (!TextUtils.isEmpty(data.background_image) && !TextUtils.isEmpty(data.star_image_normal)
                            && !TextUtils.isEmpty(data.star_image_highlight)
                            && !TextUtils.isEmpty(data.half_star_image)) {
                        // The background and three star images are preloaded only when all four
                        // URLs are non-empty; if any is empty this group is skipped and posts no
                        // event.
                        String urls[] = new String[]{data.background_image, data.star_image_normal,
                                data.star_image_highlight, data.half_star_image};
                        ImageLoader2.preloadImages(new ListenerUtil.ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result) {
                                    AppGlobals.adEventBus.post(new DriverBackgroundEvent(null));
                                }
                            }
                        }, urls);
                    }

                    // The three driver image URLs form a separate group with its own event, so one
                    // success can post up to two DriverBackgroundEvents.
                    if (!TextUtils.isEmpty(data.busy_driver_img_url) && !TextUtils.isEmpty(data.idle_driver_img_url)
                            && !TextUtils.isEmpty(data.remote_driver_img_url)) {
                        String urls[] = new String[]{data.busy_driver_img_url, data.idle_driver_img_url,
                                data.remote_driver_img_url};
                        ImageLoader2.preloadImages(new ListenerUtil.ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result) {
                                    AppGlobals.adEventBus.post(new DriverBackgroundEvent(null));
                                }
                            }
                        }, urls);
                    }

                }

                @Override
                public void onError(RequestHandle handle, VolleyError error) {
                    // 网络异常情况下 是否有缓存背景图
                    DriverBackground driverBackground = AppState.getDriverBackground();
                    // Posted only when an earlier success stored a background; every event in this
                    // class carries null, so it only signals and the data must be read from
                    // AppState.
                    if (driverBackground != null) {
                        AppGlobals.adEventBus.post(new DriverBackgroundEvent(null));
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy; change one only together with the other.
        AppGlobals.adEventBus.register(this);
        log.debug("onCreate");
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // 从云端获取启动闪屏配置信息
        if (ACTION_UPDATE_APP_SPLASH.equals(action)) {
            fetchSplashConfig();
        }
        // 从云端获取司机背景
        else if (ACTION_UPDATE_DRIVER_BACKGROUND.equals(action)) {
            fetchDriverBackground();
        }
    }

    /**
     * 开启前台服务
     */
    private void startForegroundNotification() {
        // Same foreground setup as the other services shown, with notification id 2; below API 26
        // the service runs without a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(getPackageName(), AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = new Notification.Builder(this, getPackageName()).build();

            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cacheSplashImage(String picUrl) {
        // An empty URL is ignored before any logging or download.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }

        // Any exception from the download is caught and logged, so it does not propagate into the
        // splash response callback that called this.
        try {
            Logger.create("splash_dev").debug("EDJService downloadSplashImage splash(%s) into diskCache", picUrl);
            Logger.record("splash", String.format("EDJService downloadSplashImage splash(%s) into diskCache", picUrl));
            ImageLoader2.cacheImage(picUrl);
        } catch (Exception e) {
            Logger.create("splash_dev").debug("EDJService downloadSplashImage splash(%s) download error(%s)", picUrl,
                    e.getLocalizedMessage());
            Logger.record("splash",
                    String.format("EDJService downloadSplashImage splash(%s) download error(%s)", picUrl, e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

}
