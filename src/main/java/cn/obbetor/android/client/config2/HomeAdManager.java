/*
 * Decides, after each home-page ad request, whether the ad entry is shown, shown with an automatic
 * pop-up, or hidden. loadHomeAds sends one request at a time. Its reply goes to handleResponse or
 * handleError, which compare it with a locally stored AdConfig. They may rebuild welcome items
 * into AdItems, save the new config and preload its images, or fall back to checkHomeEntry.
 * Results reach the caller through ShowListener and through the SHOW_DAY_TIME_KEY flag in
 * AppGlobals.adPrefs, which marks whether the next pop-up may be automatic.
 */
package cn.obbetor.android.client.config2;

import android.text.TextUtils;

import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.client.api.AppRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.ad.model.AdConfig;
import cn.obbetor.android.client.ad.model.HomeAdGroup;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ImageLoader2;

import com.android.volley.VolleyError;
import com.jk.ad.manage.AdManage;

import java.util.ArrayList;
import java.util.List;

public class HomeAdManager {

    /**
     * TYPE_AUTO goes with a fresh or cached config allowed to pop up on its own. TYPE_MANUAL is
     * passed when the entry comes from the AdManage check, or from cached ads after a failed
     * request.
     */
    public static final int TYPE_AUTO   = 1;
    public static final int TYPE_MANUAL = TYPE_AUTO + 1;

    /**
     * SHOW_DAY_TIME_KEY holds the auto-pop decision written in this class. LAST_SHOW_TIME_KEY
     * holds a millisecond timestamp of the last automatic pop-up; 0 is read as never shown.
     */
    public static final String SHOW_DAY_TIME_KEY  = "show_day_time";
    public static final String LAST_SHOW_TIME_KEY = "daytime_tip_last_show_time";

    public interface LoadListener {
        void onSuccess(AdConfig adModel);

        void onFail();
    }

    public interface ShowListener {
        void onShow(int type);

        void onHide();

        void onSpacingExpired(int type);
    }

    private static HomeAdManager instance;

    /**
     * True from sending a request until its success or error callback runs, so overlapping calls
     * to loadHomeAds are dropped.
     */
    private boolean loading = false;

    private RequestHandle request;

    /**
     * Persisted copy of the last accepted AdConfig; getCache and the negative-spacing branch of
     * handleResponse both read it.
     */
    private StorageNew<AdConfig> homeAdStorage;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static HomeAdManager getInstance() {
        if (instance == null) {
            instance = new HomeAdManager();
        }
        return instance;
    }

    private HomeAdManager() {
        homeAdStorage = new StorageNew<>(AdConfig.class, "StorageNew_HomeAdResponse");
    }

    /**
     * Rebuilds entity.welcomes as AdItem entries in welcomeNew, keeping their order. The index
     * picks the slot: indexes 0 to 4 map to C_HOME_ADS1 to C_HOME_ADS5. Any index from 5 up falls
     * to the else branch, so a sixth item also gets C_HOME_ADS1. A null or empty welcomes list
     * leaves welcomeNew as it was.
     */
    private void assignPicTypes(AdConfig entity) {
        List<AdConfig.AdConfigItem> welcomes = entity.welcomes;
        if (welcomes == null || welcomes.size() <= 0) {
            return;
        }
        List<AdItem> welcomeNew = new ArrayList<>(welcomes.size());
        int i = 0;
        for (AdConfig.AdConfigItem welcome : welcomes) {
            AdPosition position ;
            if (i == 4) {
                position = AdPosition.C_HOME_ADS5;
            } else if (i == 3) {
                position = AdPosition.C_HOME_ADS4;
            } else if (i == 2) {
                position = AdPosition.C_HOME_ADS3;
            } else if (i == 1) {
                position = AdPosition.C_HOME_ADS2;
            } else {
                position = AdPosition.C_HOME_ADS1;
            }
            AdItem item = AdItem.create();
            item.tag = welcome.tag;
            item.imageUrl = welcome.img;
            // When href is null or empty, link carries eventType instead.
            item.link = !TextUtils.isEmpty(welcome.href) ? welcome.href : welcome.eventType;
            item.position = position.getCode();
            welcomeNew.add(item);
            i++;
        }
        entity.welcomeNew = welcomeNew;
    }

    /**
     * Synchronized with initLocalPics on this instance. Returns without any callback when there is
     * no preferred address or a request is still in flight, so the listener hears nothing from
     * that call.
     */
    public synchronized void loadHomeAds(boolean isFromBackground, boolean firstTimeEntry, ShowListener listener) {
        AddressInfo2 addressInfo2 = LocationManager2.getInstance().getPreferredAddress();
        if (addressInfo2 == null || loading) { // 防止重复同时发起请求，导致数据返回异常
            return;
        }
        loading = true;
        // Cancels any earlier handle before the new one replaces it in request.
        if (request != null) request.cancel();
        request = AppRequests.requestWelcome(addressInfo2, isFromBackground, firstTimeEntry, new ResponseListener<AdConfig>() {
            @Override
            public void onSuccess(RequestHandle handle, AdConfig entity) {
                // Cleared before any handling, so the next loadHomeAds call is accepted again.
                loading = false;
                if (entity == null) { // 接口返回的data为null
                    checkHomeEntry(listener);
                    return;
                }
                handleResponse(entity, isFromBackground, firstTimeEntry, listener);
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                loading = false;
                handleError(error, isFromBackground, firstTimeEntry, listener);
            }
        });
    }

    /**
     * Picks one of three outcomes. A changed or missing cache is replaced, saved and preloaded. An
     * unchanged config is judged by its spacing in days against LAST_SHOW_TIME_KEY. A negative
     * spacing turns auto-pop off and routes to onSpacingExpired or checkHomeEntry. Any exception
     * is logged and ends the method, so the listener may get no callback.
     */
    private void handleResponse(AdConfig entity, boolean isFromBackground, boolean firstTimeEntry, ShowListener listener) {
        try {
            if (isFromBackground || firstTimeEntry) {// 弹窗、第一次进首页 走此逻辑，手动返回首页 不走，不需要解析首页弹窗数据结构
                HomeAdGroup homeAd = entity.homeAd;
                // entity.homeAd is saved as is, even when it is null.
                AppGlobals.homeAdsStorage.save(homeAd);
            }

            AdConfig cacheEntity = getCache();

            if (cacheEntity != null && cacheEntity.welcomes != null && cacheEntity.welcomes.size() > 0) {
                // welcomeNew is rebuilt on the cached copy, so the refresh test below sees it
                // filled whenever cached welcomes exist.
                assignPicTypes(cacheEntity);
            }

            // 1、本地无缓存
            // 2、本地有缓存，但没有actual的数据
            // 3、本地有缓存，但是接口更新时间 不等于 本地缓存更新时间，有更新
            if (AppState.forceAdRefresh || cacheEntity == null || cacheEntity.welcomeNew == null || cacheEntity.welcomeNew.size() == 0
                    || AppUtil.parseLong(entity.updateTime) != AppUtil.parseLong(cacheEntity.updateTime)) {
                Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u6570\u636e\u6539\u53d8\u5e76\u4e14\u66f4\u65b0\u5230\u672c\u5730", new Object[0]);
                // Builds welcomeNew on the reply before it is cached and passed to
                // updatePicsAndShow, which needs that list.
                assignPicTypes(entity);
                // 更新缓存
                saveCache(entity);
                // 更新数据，并展示
                updatePicsAndShow(entity, listener);
            } else {
                // 这个地方本地缓存就是数据源

                // 本地设置的最大展示间隔天数
                int spacingTime;
                // A missing or zero spacing counts as one day, so only a negative value reaches
                // the else branch below.
                if (TextUtils.isEmpty(cacheEntity.spacing) || AppUtil.parseInt(cacheEntity.spacing) == 0) {
                    spacingTime = 1;
                } else {
                    spacingTime = AppUtil.parseInt(cacheEntity.spacing);
                }

                Logger.i("JIKEAD", ">>> spacingTime\uff1a" + spacingTime + ",last:" + AppGlobals.adPrefs.getLong(LAST_SHOW_TIME_KEY, 0L), new Object[0]);
                if (spacingTime >= 1) { // < 1天，不能自动弹出，> 1天 可以自动弹出，> 最长间隔（天）也可以弹出 用户在这么长时间内不能再自动弹出
                    // 没有弹过，设置为可自动弹出
                    if (AppGlobals.adPrefs.getLong(LAST_SHOW_TIME_KEY, 0L) == 0) {
                        Logger.i("JIKEAD", ">>> edj\u6216jike\u8f6e\u64ad\u56fe\u4ece\u672a\u81ea\u52a8\u5f39\u8fc7\uff0c\u8bbe\u7f6e\u4e3a\u53ef\u81ea\u52a8\u5f39\uff0c\u5e76\u663e\u793a\u5165\u53e3", new Object[0]);
                        AppGlobals.adPrefs.edit().putBoolean(SHOW_DAY_TIME_KEY, true).apply();
                        listener.onShow(TYPE_AUTO);
                        return;
                    }
                    // 上次自动弹窗的时间 与 当前时间进行比较
                    long between = System.currentTimeMillis() - AppGlobals.adPrefs.getLong(LAST_SHOW_TIME_KEY, 0L);
                    // Multiplying by the long literal 1000l first makes the whole product long.
                    // Example: spacing 3 gives 3 × 86,400,000 = 259,200,000 ms. Spacing 30 gives
                    // 2,592,000,000 ms, which is above the int limit of 2,147,483,647.
                    long spacing = spacingTime * 1000l * 3600l * 24l;

                    Logger.i("JIKEAD", ">>> between\uff1a" + between + "\uff0cspacing\uff1a" + spacing, new Object[0]);
                    // The test is strictly greater. With a spacing of 1 day, a gap of exactly
                    // 86,400,000 ms still sets the flag to false. Both paths show the entry as
                    // TYPE_AUTO; only the auto-pop flag differs.
                    if (between > spacing) {
                        Logger.i("JIKEAD", ">>> edj\u6216jike\u8f6e\u64ad\u56fe\u8d85\u8fc7\u6700\u5927\u81ea\u52a8\u5f39\u65f6\u95f4\uff0c\u8bbe\u7f6e\u4e3a\u53ef\u81ea\u52a8\u5f39\uff0c\u5e76\u663e\u793a\u5165\u53e3", new Object[0]);
                        AppGlobals.adPrefs.edit().putBoolean(SHOW_DAY_TIME_KEY, true).apply();
                        listener.onShow(TYPE_AUTO);
                    } else {
                        Logger.i("JIKEAD", ">>> edj\u6216jike\u8f6e\u64ad\u56fe\u672a\u8d85\u8fc7\u6700\u5927\u81ea\u52a8\u5f39\u65f6\u95f4\uff0c\u8bbe\u7f6e\u4e3a\u4e0d\u53ef\u81ea\u52a8\u5f39\uff0c\u5e76\u663e\u793a\u5165\u53e3", new Object[0]);
                        AppGlobals.adPrefs.edit().putBoolean(SHOW_DAY_TIME_KEY, false).apply();
                        listener.onShow(TYPE_AUTO);
                    }

                } else {
                    // spacingTime < 1 设置为不可自动弹，继续判断是展示入口 还是 处理记刻轮播图
                    Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u6709\u7f13\u5b58\u5e76\u4e14spacingTime < 0\uff0c\u8bbe\u7f6e\u4e3a\u4e0d\u53ef\u81ea\u52a8\u5f39\uff0c\u5e76\u663e\u793a\u5165\u53e3", new Object[0]);
                    AppGlobals.adPrefs.edit().putBoolean(SHOW_DAY_TIME_KEY, false).apply();

                    // Reads the same stored config as getCache. A non-empty welcomeNew there
                    // routes to onSpacingExpired(TYPE_AUTO) instead of the AdManage check.
                    AdConfig localData = homeAdStorage.get();
                    if (localData != null && localData.welcomeNew != null && localData.welcomeNew.size() > 0) {
                        listener.onSpacingExpired(TYPE_AUTO);
                    } else { // 调记刻轮播图接口，判断是否有记刻轮播图，展示记刻轮播图入口
                        checkHomeEntry(listener);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.logException(e);
        }
    }

    /**
     * Cancels the pending request, if any, and forgets its handle, so a second call does nothing.
     */
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * A failed request always turns the auto-pop flag off. Cached ads decide the rest: a non-empty
     * ads list gives onSpacingExpired(TYPE_MANUAL), otherwise checkHomeEntry asks AdManage. This
     * test looks at ads, while the success path looks at welcomeNew.
     */
    private void handleError(VolleyError error, boolean isFromBackground, boolean firstTimeEntry, ShowListener listener) {
        // 请求失败
        Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u8bf7\u6c42\u5931\u8d25", new Object[0]);
        // 弹窗、第一次进首页 走此逻辑，手动返回首页 不走，不需要解析首页弹窗数据结构
        if (isFromBackground || firstTimeEntry) {
            // Clears the global pop-up group after a failure, but only in the same cases where a
            // success would have saved one.
            AppGlobals.homeAdsStorage.save(null);
        }

        // 设置为不可自动弹
        Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u8bf7\u6c42\u5931\u8d25,\u8bbe\u7f6e\u4e3a\u4e0d\u53ef\u81ea\u52a8\u5f39", new Object[0]);
        AppGlobals.adPrefs.edit().putBoolean(SHOW_DAY_TIME_KEY, false).apply();

        AdConfig cacheEntity = getCache();
        if (cacheEntity != null && cacheEntity.ads != null && cacheEntity.ads.size() > 0) {
            Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u6709\u7f13\u5b58\uff0c\u8bbe\u7f6e\u4e3a\u4e0d\u53ef\u81ea\u52a8\u5f39\uff0c\u5e76\u663e\u793a\u5165\u53e3", new Object[0]);
            listener.onSpacingExpired(TYPE_MANUAL);
        } else { // 没有缓存或缓存数据无效
            checkHomeEntry(listener);
        }
    }

    /**
     * 记刻轮播图
     */
    public void checkHomeEntry(ShowListener listener) {
        Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u5165\u53e3\u9700\u8981\u9690\u85cf\uff0c\u5904\u7406\u8bb0\u523b\u8f6e\u64ad\u56fe", new Object[0]);

        // A null CityData counts as enabled. Only an explicit off switch hides the entry
        // without asking AdManage.
        CityData startConfig = StartConfigManager.getInstance().getStartConfig();
        if (startConfig != null && !startConfig.isJikeEnabled()) {
            Logger.i("JIKEAD", ">>> jike\u5f00\u5173\u5173\u95ed", new Object[0]);
            listener.onHide();
            return;
        }

        // 判断 jke有没有轮播图
        AdManage.getInstance().checkAds(AdPosition.C_HOME_ADS.getCode(), count -> {
            Logger.i("JIKEAD", ">>> \u8bb0\u523b\u8f6e\u64ad\u56fe\u6570\u91cf\uff1a" + count, new Object[0]);
            if (count > 0) { // 显示入口
                Logger.i("JIKEAD", ">>> \u5c55\u793a\u8bb0\u523b\u8f6e\u64ad\u56fe\u5165\u53e3", new Object[0]);
                listener.onShow(TYPE_MANUAL);
            } else { // 隐藏入口
                Logger.i("JIKEAD", ">>> \u9690\u85cf\u8bb0\u523b\u8f6e\u64ad\u56fe\u5165\u53e3", new Object[0]);
                listener.onHide();
            }
        });
    }


    /**
     * Preloads every welcome image and shows the entry, with auto-pop on, only once ImageLoader2
     * reports true. A false result sets no flag and calls no listener method. Null items become
     * empty URLs, so the array length still matches welcomeNew.
     */
    private void updatePicsAndShow(final AdConfig entity, final ShowListener listener) {
        if (entity.welcomeNew == null || entity.welcomeNew.size() == 0) {
            Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u6570\u636e\u6709\u66f4\u65b0\u4f46\u662f\u6570\u636e\u65e0\u6548", new Object[0]);
            checkHomeEntry(listener);
            return;
        }
        String[] picUrls = new String[entity.welcomeNew.size()];
        for (int i = 0; i < entity.welcomeNew.size(); i++) {
            AdItem streetItem = entity.welcomeNew.get(i);
            picUrls[i] = streetItem == null ? "" : streetItem.getImageUrl();
        }
        ImageLoader2.preloadImages(aBoolean -> {
            if (aBoolean) {
                Logger.i("JIKEAD", ">>> edj\u8f6e\u64ad\u56fe\u6570\u636e\u66f4\u65b0\u6210\u529f\uff0c\u5c55\u793a\u5165\u53e3\u5e76\u8bbe\u7f6e\u4e3a\u53ef\u81ea\u52a8\u5f39", new Object[0]);
                AppGlobals.adPrefs.edit().putBoolean(HomeAdManager.SHOW_DAY_TIME_KEY, true).apply();
                listener.onShow(HomeAdManager.TYPE_AUTO);
            }
        }, picUrls);
    }

    private void saveCache(AdConfig entity) {
        homeAdStorage.save(entity);
    }

    public AdConfig getCache() {
        return homeAdStorage.get();
    }

    /**
     * Reports the stored config through LoadListener. It calls onFail when nothing is cached or
     * welcomeNew is null or empty, and onSuccess otherwise. welcomeNew is not rebuilt here, so the
     * result depends on what storage returns for that field.
     */
    public synchronized void initLocalPics(final LoadListener listener) {
        AdConfig entity = getCache();
        if (entity == null || entity.welcomeNew == null || entity.welcomeNew.size() == 0) {
            Logger.i("JIKEAD", "initLocalDaytimePics >>> onFail", new Object[0]);
            listener.onFail();
            return;
        }

        Logger.i("JIKEAD", "initLocalDaytimePics >>> onSuccess", new Object[0]);
        listener.onSuccess(entity);
    }
}
