/*
 * Process-wide static fields and small accessors that screens read and write directly to pass
 * launch, lifecycle, home and order-submission state. Most fields are plain statics with no
 * locking; only safeEnterDataMap is a concurrent map. The map getters return the live maps.
 * clearExtras drops one-shot push data, and clear additionally resets the user-bound values.
 */
package cn.obbetor.android.client.config2;

import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.obbetor.android.client.ad.model.OrderAd;
import cn.obbetor.android.client.daijia.DrawerItem;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.model.beans.BubbleInfo;
import cn.obbetor.android.client.beans.DefineLongInstance;
import cn.obbetor.android.client.beans.DriverBackground;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;

/** State of the running app shared between screens; kept in memory only, cleared on logout. */
public class AppState {

    // launch and links
    public static boolean launched;
    public static boolean fromDeepLink;
    public static boolean openedByScheme;
    public static boolean pendingBackHome;
    public static String schemeUrl;
    public static String launchUrl;
    public static String pendingUrl;
    public static String pendingPage;
    public static String pushUrl;
    public static String pushH5Url;
    public static ChatInfo chatInfo;
    public static boolean exitImmediately;

    // foreground / background
    public static boolean inBackground;
    public static boolean wasInBackground;
    public static boolean isLastStatusBackground;
    /**
     * ScreenReceiver sets this to true on screen-off and to false on screen-on broadcasts.
     */
    public static boolean isLastScreenOff;
    public static boolean foregroundFlag;
    public static boolean notificationEnabled = true;
    public static boolean pushEnabled = true;

    // home screen
    public static boolean isLocating;
    public static boolean forceRelocate;
    public static boolean selecting;
    public static boolean cityChanged;
    public static boolean configDirty;
    public static boolean dialogShown;
    public static boolean levelUpShown;
    public static boolean forceAdRefresh;
    /** The car-life groups still need loading (CarLifeView.onShow loads them); cleared once they are asked for. */
    public static boolean needCarLifeConfig = true;
    public static boolean hasCarLifeAction;
    public static boolean driverAskEnabled;
    public static int driverCount;
    public static String homeAdUrl;
    public static String imToken;
    public static BubbleInfo configText;
    public static LatLng lastLocation;
    public static DynamicFeeInfo dynamicFeeInfo;
    public static DefineLongInstance defineLongInstance;
    public static SafeEnterData safeEnterData;
    public static SafeEnterData safeCenterData;
    public static final SparseArray<View> viewCache = new SparseArray<View>();

    // submit order
    public static String bookingDate;
    public static String estimateParamJson;
    /**
     * Final lists, filled and emptied in place; getConfigItem searches both.
     */
    public static final List<ConfigItem> daijiaItems = new ArrayList<ConfigItem>();
    public static final List<ConfigItem> carLifeItems = new ArrayList<ConfigItem>();
    public static final List<SubmitOrderConfig.SubmitOrderConfigItem> submitOrderItems = new ArrayList<SubmitOrderConfig.SubmitOrderConfigItem>();
    /**
     * Not final: clear() swaps in a new list, so a reference taken earlier keeps the old entries.
     */
    public static List<ReportPoliceSaveData> reportPoliceDataList = new ArrayList<ReportPoliceSaveData>();

    private static List<DriverInfo> driverList;
    private static Splash splash;
    private static DriverBackground driverBackground;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why the accessors below guard
     * against null.
     */
    private static final Map<String, SafeEnterData> safeEnterDataMap = new ConcurrentHashMap<String, SafeEnterData>();
    private static final HashMap<String, OrderAd> orderAdMap = new HashMap<String, OrderAd>();
    private static final Map<String, List<DrawerItem>> recommends = new HashMap<String, List<DrawerItem>>();

    public static List<DriverInfo> getDriverList() {
        return driverList;
    }

    /**
     * Keeps driverCount in step with the list; a null list counts as 0.
     */
    public static void setDriverList(List<DriverInfo> drivers) {
        driverList = drivers;
        driverCount = drivers == null ? 0 : drivers.size();
    }

    public static Splash getSplash() {
        return splash;
    }

    public static void setSplash(Splash s) {
        splash = s;
    }

    public static DriverBackground getDriverBackground() {
        return driverBackground;
    }

    public static void setDriverBackground(DriverBackground background) {
        driverBackground = background;
    }

    public static void setDefineLongInstance(DefineLongInstance instance) {
        defineLongInstance = instance;
    }

    public static void setForceRelocate(boolean force) {
        forceRelocate = force;
    }

    public static void setSelecting(boolean isSelecting) {
        selecting = isSelecting;
    }

    /** The home entry whose page is the given action url, or null. */
    public static ConfigItem getConfigItem(String actionUrl) {
        if (actionUrl == null) {
            return null;
        }
        // Searches daijiaItems before carLifeItems, so the first match wins when both hold the
        // same url; null items are skipped.
        List<ConfigItem> all = new ArrayList<ConfigItem>(daijiaItems);
        all.addAll(carLifeItems);
        for (ConfigItem item : all) {
            if (item != null && actionUrl.equals(item.actionUrl)) {
                return item;
            }
        }
        return null;
    }

    public static SafeEnterData getSafeEnterData(String orderId) {
        // A null id returns null directly, because ConcurrentHashMap.get would throw on a null
        // key.
        return orderId == null ? null : safeEnterDataMap.get(orderId);
    }

    public static void putSafeEnterData(String orderId, SafeEnterData data) {
        // A null id or null data is ignored instead of stored.
        if (orderId != null && data != null) {
            safeEnterDataMap.put(orderId, data);
        }
    }

    public static void removeSafeEnterData(String orderId) {
        if (orderId != null) {
            safeEnterDataMap.remove(orderId);
        }
    }

    /**
     * The live map; changes made through it affect every reader.
     */
    public static Map<String, SafeEnterData> getSafeEnterDataMap() {
        return safeEnterDataMap;
    }

    /**
     * The live, unsynchronized HashMap, not a copy.
     */
    public static HashMap<String, OrderAd> getOrderAdMap() {
        return orderAdMap;
    }

    /** Recommended items of an order-flow slot, by slot key. */
    public static void saveRecommend(String key, List<DrawerItem> items) {
        // A later save under the same key replaces the earlier list.
        recommends.put(key, items);
    }

    public static List<DrawerItem> getAdsList(String key) {
        return recommends.get(key);
    }

    public static void clearRecommend(String key) {
        recommends.remove(key);
    }

    /** Drops what a push or a link brought in, once it was handled. */
    public static void clearExtras() {
        pushUrl = null;
        pushH5Url = null;
        chatInfo = null;
    }

    /** Forgets all user-bound state, as on logout. */
    public static void clear() {
        // Resets the user-bound values. Launch and lifecycle flags, the home item lists, splash,
        // driver background and viewCache keep their values.
        clearExtras();
        safeEnterData = null;
        safeCenterData = null;
        safeEnterDataMap.clear();
        orderAdMap.clear();
        recommends.clear();
        // A new list, rather than clear(), so holders of the old list keep its contents.
        reportPoliceDataList = new ArrayList<ReportPoliceSaveData>();
        driverList = null;
        driverCount = 0;
        dynamicFeeInfo = null;
        imToken = null;
        levelUpShown = false;
        dialogShown = false;
    }
}
