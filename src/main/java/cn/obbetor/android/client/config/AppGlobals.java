/*
 * Holds the app-wide singletons: event buses, the shared Gson, proxies for the jumper and service
 * APIs, JSON-backed stores and the SharedPreferences files. As interface fields they are all
 * public static final, and they are created together when the interface is first initialized.
 * Reading any non-constant field therefore runs BaseApplication.getGlobalContext() for the jumper
 * and for every preferences file, so that context must already be available. The stores serialize
 * with the gson field, which is declared above them because initializers run in textual order.
 */
package cn.obbetor.android.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.base.controller.ProxyInvokeHandler;
import cn.obbetor.android.base.eventbus.EventBusNew;
import cn.obbetor.android.base.jumper.JumperInvokeHandler;
import cn.obbetor.android.client.order.event.OrderEvent;
import cn.obbetor.android.client.ad.model.HomeAdGroup;
import cn.obbetor.android.client.location.api.PriceApi;
import cn.obbetor.android.client.location.api.PriceApiImpl;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.cache.NearbyInfoStore;
import cn.obbetor.android.client.order.cache.NearbyInfoStoreImpl;
import cn.obbetor.android.client.router.DefaultUrlRouter;
import cn.obbetor.android.client.router.UrlRouter;

import com.google.common.reflect.Reflection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public interface AppGlobals extends Globals {
    /**
     * Compile-time constants such as this one and SEARCH_RADIUS_DEFAULT are inlined, so reading
     * them does not initialize the interface.
     */
    int LONG_DELAY_MS = 500;

    /**
     * 搜索范围半径默认值
     */
    int SEARCH_RADIUS_DEFAULT = 150;

    EventBusNew eventBus = new EventBusNew();
    /**
     * A bus separate from eventBus; homeAdsStorage posts its ad events here.
     */
    EventBusNew adEventBus = new EventBusNew();

    /**
     * Besides skipping private and protected fields, this call replaces Gson's default exclusion
     * of transient and static fields, so those are serialized. JSON model fields must therefore be
     * public or package-private to be written or read.
     */
    Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED) // 忽略private和protected字段，不进行序列化
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    ActivityJumper jumper = Reflection.newProxy(ActivityJumper.class, new JumperInvokeHandler(BaseApplication.getGlobalContext()));

    // 动态代理提供者
    PriceApi priceApi = (PriceApi) new ProxyInvokeHandler<>(new PriceApiImpl()).createProxy();

    /**
     * The cast assumes createProxy returns an object that implements NearbyInfoStore; the same
     * assumption holds for priceApi and orderApi.
     */
    NearbyInfoStore locationApi = (NearbyInfoStore) new ProxyInvokeHandler<>(new NearbyInfoStoreImpl()).createProxy();

    UrlRouter orderApi = (UrlRouter) new ProxyInvokeHandler<>(new DefaultUrlRouter()).createProxy();

    StorageNew<AddressInfo2> debugAddressStorage = new  StorageNew<AddressInfo2> (gson, AddressInfo2.class, "Debug_Address") {

        @Override
        public void save(AddressInfo2 data) {
            // Coordinates rejected by isValidLocation return before super.save, so nothing is
            // written for them.
            if (!AddressInfo2.isValidLocation(data.latitude, data.longitude))
                return;
            super.save(data);
        }
    };

    StorageNew<HomeAdGroup> homeAdsStorage = new StorageNew<HomeAdGroup>(gson, HomeAdGroup.class, "Home_Ads") {

        @Override
        public void save(HomeAdGroup homeAd) {
            // 通知广告展示
            adEventBus.post(new OrderEvent(homeAd));
            // Both tags log the same message, with "Null" printed for an absent homeAd.
            Logger.d("home_ad",
                    String.format("3)parse the json, save the homeAds(%1$s), then post HomeAdsEvent : from Const.HOME_ADS.save()", homeAd == null ? "Null" : homeAd.toString()));
            Logger.d("home_discovery",
                    String.format("3)parse the json, save the homeAds(%1$s), then post HomeAdsEvent : from Const.HOME_ADS.save()", homeAd != null ? homeAd.toString() : "Null") );
            // Reached after the event and the logs, so a null homeAd is still announced on
            // adEventBus but is never passed to super.save.
            if (homeAd == null) {
                return;
            }
            super.save(homeAd);
        }
    };

    /**
     * Each name below is its own preferences file, so renaming one
     * loses everything already stored under the old name.
     */
    SharedPreferences appPrefs = BaseApplication.getGlobalContext().getSharedPreferences("obbetor", Context.MODE_PRIVATE);

    SharedPreferences adPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_ABOUT_ADS", Context.MODE_PRIVATE);

    SharedPreferences appConfigPrefs = BaseApplication.getGlobalContext().getSharedPreferences("obbetor_app_config", Context.MODE_PRIVATE);

    SharedPreferences ipPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_IP", Context.MODE_PRIVATE);

    SharedPreferences debugPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_DEBUG", Context.MODE_PRIVATE);

    SharedPreferences locationPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_LOCATION", Context.MODE_PRIVATE);

    SharedPreferences configPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_CONFIG", Context.MODE_PRIVATE);

    SharedPreferences homeAdClickPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_HOME_AD_CLICK",Context.MODE_PRIVATE);

    SharedPreferences clickTimePrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_CLICK_TIME",Context.MODE_PRIVATE);

    SharedPreferences apiCountPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_API_COUNT", Context.MODE_PRIVATE);

    SharedPreferences orderRemarkPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_ORDER_REMRK_REMARK", Context.MODE_PRIVATE);

    SharedPreferences upgradePrefs = BaseApplication.getGlobalContext().getSharedPreferences("PRE_KEY_UPGRADE_MANAGER", Context.MODE_PRIVATE);

    SharedPreferences balanceTipPrefs = BaseApplication.getGlobalContext().getSharedPreferences("SP_SHOW_BALANCE_AUTO_PAY_TIP", Context.MODE_PRIVATE);
}
