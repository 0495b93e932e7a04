/*
 * Loads remote app configuration, splits it into typed model objects and keeps each one both in a
 * memory map and in preferences. A full load sends one request, and ConfigResponseListener hands
 * the reply to a single worker thread. There applyResponse parses every registered class by its
 * ConfigKey, caches and saves it, wakes queued callbacks and posts ConfigChangedEvent. Single-key
 * loads go through requestByKey and RemoteConfigListener on the same worker and answer on the main
 * thread. Readers call getCached or load, which fall back from memory to preferences to the
 * network, while event-bus handlers trigger reload on city change, login, logout, foreground and
 * hourly refresh.
 */
package cn.obbetor.android.client.config2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.base.ReflectUtils;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.ad.model.HomeBanner;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.core.event.ConfigLoadedEvent;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.config2.model.ActivityConfig;
import cn.obbetor.android.client.core.config2.model.AdConfig;
import cn.obbetor.android.client.core.config2.model.AppointmentResponse;
import cn.obbetor.android.client.core.config2.model.CityConfig;
import cn.obbetor.android.client.core.config2.model.CommentTag;
import cn.obbetor.android.client.core.config2.model.ConfigMap;
import cn.obbetor.android.client.core.config2.model.DispatchContents;
import cn.obbetor.android.client.core.config2.model.DynamicConfig;
import cn.obbetor.android.client.core.config2.model.LaterTimeRequest;
import cn.obbetor.android.client.core.config2.model.MapConfig;
import cn.obbetor.android.client.core.config2.model.MenuDataEvent;
import cn.obbetor.android.client.core.config2.model.NoticeConfig;
import cn.obbetor.android.client.core.config2.model.OrderConfig;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.core.config2.model.ShareConfig;
import cn.obbetor.android.client.core.config2.model.TipConfig;
import cn.obbetor.android.client.core.event.AppStateEvent;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.module.account.event.LoginEvent2;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.ParkConfig;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.tim.ImUserInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.ThreadUtils;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {

    private static ConfigManager instance;
    /**
     * Cleared only by applyResponse when the reply was requested with both a city and a login
     * token. While it stays true, every requestAllConfigs call goes to the network; once false,
     * such calls answer true, true at once until reload sets it back.
     */
    private boolean pendingLoad = true;
    /**
     * Set when a full request starts, and cleared by its error listener or after ConfigParseTask
     * finishes.
     */
    boolean loading = false;
    /**
     * Time of the last applied full reply, set by ConfigParseTask. It starts at 0, so the first
     * RefreshEvent always reloads.
     */
    long lastRefreshTime;
    private List<ParkConfig.ParkPayChannel> payChannels;
    /**
     * Callbacks waiting for a full load; a null may be queued and is skipped when notified.
     * notifyCallbacks answers and empties the whole list, so callbacks queued before a newer
     * request replaced the old one are answered together by the next reply or error.
     */
    private List<ResultCallback2<Boolean, Boolean>> callbacks = new ArrayList<>();

    /**
     * Model classes a full reply is split into, in the order applyResponse parses them; the list
     * is built once on first use.
     */
    private static List<Class> configClasses;

    /**
     * Parsed config objects by class. getCached may store null for a class with nothing saved.
     */
    HashMap<Class, Object> objectCache = new HashMap<>();

    /**
     * Handle of the in-flight full request; it is cancelled when a new one starts and cleared on
     * reply or error.
     */
    private JsonRequest request = null;

    /**
     * One worker thread, so parsing of full and single-key replies runs one task at a time in
     * arrival order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used to deliver single-key results back on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private static List<Class> getConfigClasses() {
        if (configClasses == null) {
            configClasses = new ArrayList<>();
            configClasses.add(cn.obbetor.android.client.core.config2.model.AppointmentRequest.class);
            configClasses.add(LaterTimeRequest.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.OtherTimeRequest.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.PriceConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.ServiceAreaConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.VoucherConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.ConfigMap.class);
            configClasses.add(CityConfig.class);
            configClasses.add(HomeBanner.class);
            configClasses.add(NoticeConfig.class);
            configClasses.add(MapConfig.class);
            configClasses.add(ActivityConfig.class);
            configClasses.add(ServiceConfig.class);
            configClasses.add(OrderConfig.class);
            configClasses.add(MenuDataEvent.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.HomeAdConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.WelcomeConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config.model.ConfigResponse.class);
            configClasses.add(AdConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config.model.UploadConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.RecommendConfig.class);
            configClasses.add(TipConfig.class);
            configClasses.add(DynamicConfig.class);
            configClasses.add(cn.obbetor.android.client.data.config.model.TrackingConfig.class);
            configClasses.add(cn.obbetor.android.client.core.config.model.SpecialOrderContents.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.ExtraConfig.class);
            configClasses.add(DispatchContents.class);
            configClasses.add(cn.obbetor.android.client.core.config2.model.LoginConfig.class);
            configClasses.add(ShareConfig.class);
            configClasses.add(cn.obbetor.android.client.data.config2.model.ChatPermissionConfig.class);
        }
        return configClasses;
    }

    /**
     * Lazily creates one shared instance. The constructor is public, and every instance it builds
     * registers itself on the ad event bus.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public ConfigManager() {
        // Registering here is what connects the @Event handlers below to the bus.
        AppGlobals.adEventBus.register(this);
    }

    /**
     * Forces a new full request even after a successful load. It queues a null callback, so only
     * callbacks queued earlier are answered.
     */
    public void reload() {
        pendingLoad = true;
        requestAllConfigs(null);
    }

    public <T> void fetchWithKey(Class cls, String key, ResultCallback2<T, LoadResult> callback) {
        loadWithKey(cls, key, callback);
    }

    /**
     * Requests one config by its class's key with type "0" and no extra key, bypassing both
     * caches; the reply still overwrites them.
     */
    public <T> void fetch(Class cls, ResultCallback2<T, LoadResult> callback) {
        requestByKey(cls, "0", "", callback);
    }

    /**
     * Returns the class's ConfigKey value, or null when the class has no such annotation. An
     * annotation left at its default yields "", which parseConfig reads as the whole reply.
     */
    private String getConfigKey(Class cls) {
        if (cls == null) {
            return null;
        }
        String key = null;
        ConfigKey config = (ConfigKey) cls.getAnnotation(ConfigKey.class);
        if (config != null) {
            key = config.value();
        }
        return key;
    }

    /**
     * Drops both copies. The empty string written here is what readFromPrefs treats as nothing
     * saved, so getCached then returns null.
     */
    private void clearConfig(Class cls) {
        synchronized (objectCache) {
            objectCache.remove(cls);
        }
        String keyName = String.format("app_config_%s", getConfigKey(cls));
        AppGlobals.appConfigPrefs.edit().putString(keyName, "").apply();
    }

    /**
     * Looks in memory first, then preferences, and keeps a preference hit in memory. A miss stores
     * null, and since a null entry counts the same as no entry, preferences are read again next
     * time. Returns null when neither holds the class.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCached(Class cls) {
        T obj = null;
        synchronized (objectCache) {
            if (objectCache.containsKey(cls)) {
                obj = (T) objectCache.get(cls);
            }
            if (obj == null) {
                obj = readFromPrefs(cls);
                objectCache.put(cls, obj);
            }
        }
        return obj;
    }

    /**
     * Answers from cache synchronously on the caller's thread with a null LoadResult. On a miss it
     * requests this one key and also starts a full load, which does nothing once a full load has
     * succeeded.
     */
    public <T> void load(Class cls, ResultCallback2<T, LoadResult> callback) {
        T obj = getCached(cls);
        if (obj != null) {
            if (callback != null) {
                callback.onResult(obj, null);
            }
            return;
        }
        fetch(cls, callback);
        requestAllConfigs(null);
    }

    /**
     * force skips the cache and goes straight to the network; otherwise it behaves like load.
     */
    public <T> void loadConfig(boolean force, Class cls, ResultCallback2<T, LoadResult> callback) {
        if (force) {
            fetch(cls, callback);
        } else {
            load(cls, callback);
        }
    }

    /**
     * Type "1" marks a request personalised by key. A null or empty key throws
     * IllegalArgumentException instead of calling back.
     */
    public <T> void loadWithKey(Class cls, String key, ResultCallback2<T, LoadResult> callback) {
        if (!TextUtils.isEmpty(key)) {
            requestByKey(cls, "1", key, callback);
        } else {
            throw new IllegalArgumentException("获取init个性化配置，key值不能为空");
        }
    }

    /**
     * Starts one full config request unless a complete load is already held. It queues the
     * callback, cancels any earlier full request and records whether a preferred city and a login
     * token exist right now. These captured flags decide in applyResponse whether the load counts
     * as complete.
     */
    private void requestAllConfigs(final ResultCallback2<Boolean, Boolean> callback) {
        if (!pendingLoad) {
            if (callback != null) {
                callback.onResult(true, true);
            }
            return;
        }

        synchronized (callbacks) {
            callbacks.add(callback);
        }

        loading = true;

        if (request != null) {
            request.cancel();
        }

        AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();

        // Both flags are taken at request time, not when the reply arrives; a login after the
        // request leaves hasToken false for this reply.
        final boolean hasCity = address != null && !TextUtils.isEmpty(address.cityName);
        final boolean hasToken = UserSession.getToken() != null;

        Response.Listener<JSONObject> listener = new ConfigResponseListener(this, hasCity, hasToken);
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every queued callback gets false, false and pendingLoad stays true, so the next
                // call retries.
                notifyCallbacks(false, false);
                request = null;
                loading = false;
            }
        };
        this.request = ConfigRequests.requestConfig("", listener, errListener);
    }

    /**
     * Reads the JSON saved under app_config_ plus the class's key (for key "abc", app_config_abc)
     * and parses it with Gson. Null or empty text gives null.
     */
    @SuppressWarnings("unchecked")
    private <T> T readFromPrefs(Class cls) {
        String keyName = String.format("app_config_%s", getConfigKey(cls));
        String cache = AppGlobals.appConfigPrefs.getString(keyName, null);
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        return (T) AppGlobals.gson.fromJson(cache, cls);
    }

    /**
     * Outcome of a failed or empty single-key load, passed with a null result. error holds the
     * network error, empty marks a reply without usable data, and retryable is set only when the
     * class has no ConfigKey.
     */
    public static class LoadResult {
        VolleyError error;
        boolean empty;
        boolean retryable;
    }

    /**
     * Marks a model class as a section of the config reply. value names the reply field, an empty
     * value means the whole reply, and isArray says the field holds a JSON array.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ConfigKey {

        String value() default "";

        boolean isArray() default false;
    }

    /**
     * On a class with isArray set, each field carrying this mark receives the whole array, parsed
     * with Gson into the field's generic type.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonField {

    }

    /**
     * Answers and then empties every queued callback under the list's lock. This happens in a task
     * posted through ThreadUtils with zero delay, not on the calling thread.
     */
    private void notifyCallbacks(final boolean ok, final boolean hasCity) {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (callbacks) {
                    for (ResultCallback2<Boolean, Boolean> callback : callbacks) {
                        if (callback != null) {
                            callback.onResult(ok, hasCity);
                        }
                    }
                    callbacks.clear();
                }
            }
        }, 0);
    }

    /**
     * Replaced as a whole by applyResponse under the class lock, the same lock the static
     * synchronized getConfig holds.
     */
    private static cn.obbetor.android.client.model.beans.CommonConfig commonConfig;

    /** The older screens' view of the whole config reply (cancel reasons, remarks, booking texts); never null. */
    public static synchronized cn.obbetor.android.client.model.beans.CommonConfig getConfig() {
        if (commonConfig == null) {
            commonConfig = cn.obbetor.android.client.model.beans.CommonConfig.parse(new JSONObject());
        }
        return commonConfig;
    }

    /** One-time tips: each shows until the user has seen it (kept across starts). */
    private static boolean tip(String key) {
        // A key never written reads as true, so every tip shows until its setter stores false.
        return EDJApp.getInstance().getSharedPreferences("config_tips", android.content.Context.MODE_PRIVATE).getBoolean(key, true);
    }

    private static void setTip(String key, boolean show) {
        EDJApp.getInstance().getSharedPreferences("config_tips", android.content.Context.MODE_PRIVATE).edit().putBoolean(key, show).apply();
    }

    public static boolean shouldShowSelfTip() { return tip("self_tip"); }

    public static void setSelfTipShown(boolean show) { setTip("self_tip", show); }

    public static boolean shouldShowOwnerTip() { return tip("owner_tip"); }

    public static void setOwnerTipShown(boolean show) { setTip("owner_tip", show); }

    public static boolean isShowPriceTip() { return tip("price_tip"); }

    public static void setShowPriceTip(boolean show) { setTip("price_tip", show); }

    public static boolean isSafeCallTipEnabled() { return tip("safe_call_tip"); }

    public static void setSafeCallTipEnabled(boolean show) { setTip("safe_call_tip", show); }

    /** True once a full config reply (sent with a city and a login) has been applied. */
    public boolean isLoaded() {
        return !pendingLoad;
    }

    /**
     * Runs on the worker thread via ConfigParseTask. A class whose section is missing, carries an
     * error code or fails to parse keeps its earlier cached and saved value. After all classes it
     * clears the request handle, wakes waiting callbacks with true and the captured city flag,
     * posts ConfigChangedEvent and re-initialises the IM login, in that order.
     */
    void applyResponse(JSONObject obj, boolean hasCity, boolean hasToken) {
        synchronized (ConfigManager.class) {
            commonConfig = cn.obbetor.android.client.model.beans.CommonConfig.parse(obj);
        }
        for (Class cls : getConfigClasses()) {
            String key = getConfigKey(cls);
            // Only a class without ConfigKey is skipped here; an empty key still parses the whole
            // reply.
            if (key == null) {
                continue;
            }
            Object object = parseConfig(obj, key, cls);
            if (object != null) {
                synchronized (objectCache) {
                    objectCache.put(cls, object);
                }
                saveToPrefs(object);
            }
        }

        // Example: a reply requested before a city is known is applied and cached but leaves
        // pendingLoad true, so the next requestAllConfigs fetches again.
        if (hasCity && hasToken) {
            pendingLoad = false;
        }

        this.request = null;
        notifyCallbacks(true, hasCity);

        AppGlobals.adEventBus.post(new ConfigChangedEvent(hasCity));
        // 重新初始化并登录im
        ImManager.getInstance().initAndLogin(ImUserInfo.getInstance().getToken(), null);
    }

    /**
     * Null until fetchParkConfig has completed once.
     */
    public List<ParkConfig.ParkPayChannel> getPayChannels() {
        return payChannels;
    }

    /**
     * Loads a single config section by its key. A network error calls back with the error, and a
     * reply goes through RemoteConfigListener to the worker thread. This path never touches
     * pendingLoad or the queued full-load callbacks.
     */
    private <T> void requestByKey(final Class cls, String type, String key,
                                  final ResultCallback2<T, LoadResult> callback) {
        String configKey = getConfigKey(cls);

        if (configKey == null) { //configKey为null，无法做网络请求。直接callback 第一个参数为Null。
            if (callback != null) {
                LoadResult loadResult = new ConfigManager.LoadResult();
                loadResult.error = null;
                loadResult.empty = false;
                loadResult.retryable = true;
                callback.onResult(null, loadResult);
            }
            return;
        }

        Response.Listener<JSONObject> listener = new RemoteConfigListener(this, configKey, cls, callback);
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the no-key case, a network failure is reported with retryable false.
                if (callback != null) {
                    LoadResult loadResult = new LoadResult();
                    loadResult.error = error;
                    loadResult.empty = false;
                    loadResult.retryable = false;
                    callback.onResult(null, loadResult);
                }
            }
        };
        ConfigRequests.requestConfigInit(configKey, type, key, listener, errListener);
    }


    /**
     * Picks the reply section for cls by key and turns it into an object. It returns null when the
     * section is missing, reports an error or fails to parse, and catches every exception itself.
     * cls must carry ConfigKey unless it is ConfigMap.
     */
    @SuppressWarnings("unchecked")
    <T> T parseConfig(JSONObject obj, String key, Class cls) {
        // ConfigMap sections are a JSON object of tag lists and go through parseList instead of
        // Gson.
        if (cls == ConfigMap.class) {
            JSONObject child = obj.optJSONObject(key);
            return (T) parseList(child);
        }

        String json = null;

        ConfigKey config = (ConfigKey) cls.getAnnotation(ConfigKey.class);
        boolean isArray = config.isArray();

        // With an empty key, the whole reply is the section.
        if (TextUtils.isEmpty(key)) {
            json = obj.toString();
        } else if (isArray) {
            JSONArray array = obj.optJSONArray(key);
            if (array != null) {
                json = array.toString();
            }
        } else {
            JSONObject child = obj.optJSONObject(key);
            if (child != null) {
                // A missing error_code reads as 0 and counts as success.
                int code = child.optInt("error_code", 0);
                if (code == 0) {
                    json = child.toString();
                } else {
                    // Example: for an AppointmentResponse subclass, a section
                    // {"error_code":3,"code":0} wipes the cached and saved copy and returns null.
                    // Any other nonzero error_code only returns null and keeps the old copy.
                    if (ReflectUtils.isSubclassOf(cls, AppointmentResponse.class)) {
                        if (code == 3 && child.optInt("code") == 0) {
                            clearConfig(cls);
                        }
                    }
                }
            }
        }

        if (json == null) {
            return null;
        }

        try {
            // Array classes are instantiated empty and each JsonField field gets the whole array.
            // Fields are set without setAccessible, so they must be public or set throws and the
            // catch returns null.
            if (isArray) {
                Object object = ReflectUtils.newInstance(cls);
                Field[] fields = cls.getDeclaredFields();
                for (Field field : fields) {
                    Annotation annotation = field.getAnnotation(JsonField.class);
                    if (annotation != null) {
                        field.set(object, AppGlobals.gson.fromJson(json, field.getGenericType()));
                    }
                }
                return (T) object;
            }
            return (T) AppGlobals.gson.fromJson(json, cls);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a ConfigMap whose tags map each key of the object to its array, parsed as a list of
     * CommentTag. Keys whose value is not an array are left out, and an empty object gives an
     * empty map.
     */
    private ConfigMap parseList(JSONObject array) {
        if (array == null) {
            return null;
        }

        ConfigMap configMap = new ConfigMap();
        configMap.tags = new HashMap<>();

        Iterator<String> keys = array.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray child = array.optJSONArray(key);
            if (child != null) {
                ParameterizedType type = TypeUtils.newParameterizedType(List.class, CommentTag.class);
                List<CommentTag> commentTags = AppGlobals.gson.fromJson(child.toString(), type);
                configMap.tags.put(key, commentTags);
            }
        }

        return configMap;
    }


    /**
     * Saves under the key of the object's runtime class, using an asynchronous apply().
     */
    void saveToPrefs(Object obj) {
        if (obj == null) {
            return;
        }
        String keyName = String.format("app_config_%s", getConfigKey(obj.getClass()));
        AppGlobals.appConfigPrefs.edit().putString(keyName, AppGlobals.gson.toJson(obj)).apply();
    }

    /**
     * Reloads when the first address arrives, or when a non-empty city name differs from the last
     * one seen. Example: with last city "A", a new empty city gives no reload, while city "B"
     * reloads and remembers "B".
     */
    @Event(runOn = ThreadType.MAIN)
    public void onConfigLoaded(ConfigLoadedEvent event) {
        if (event == null) {
            return;
        }

        AddressInfo2 address = event.getData();
        if (address != null) {
            if (TextUtils.isEmpty(lastKey) || (!TextUtils.isEmpty(address.cityName) && !lastKey.equals(address.cityName))) {
                lastKey = address.cityName;
                reload();
            }
        }
    }

    /**
     * City name that triggered the last reload from onConfigLoaded; null until the first address
     * event.
     */
    private String lastKey = null;

    /**
     * Reloads only if more than one hour (3,600,000 ms) has passed since the last applied full
     * reply.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onResumeRefresh(RefreshEvent event) {
        long duration = System.currentTimeMillis() - lastRefreshTime;
        if (duration > 60 * 60 * 1000) {
            reload();
        }
    }

    /**
     * A login token is one of the two flags a full load needs to count as complete, so a change of
     * account always forces a new full request.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAccountLogin(LoginEvent2 event) {
        reload();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAccountLogout(LogoutEvent event) {
        reload();
    }

    /**
     * A foreground event reloads only when the check_config preference is true. Every background
     * event updates the background flag and sends the visit report. A foreground event does so
     * only when the top activity is not HomeActivity; otherwise inBackground is left unchanged.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onForegroundChanged(AppStateEvent event) {
        boolean check = AppGlobals.appPrefs.getBoolean("check_config", false);
        if (check && event.isForeground()) {
            reload();
        }
        if (event.isForeground()) { // 当app从后台进入前台运行时
            if (!(EDJApp.getInstance().getTopActivity() instanceof HomeActivity)) {
                AppState.inBackground = false;
                EventReporter.report(EventPage.AppEnterForeGround.getValue(), EventAction.Visit.getValue());
            }
        } else { // 当app从前台进入后台时
            AppState.inBackground = true;
            EventReporter.report(EventPage.AppEnterBackGround.getValue(), EventAction.Visit.getValue());
        }
    }

    /**
     * Does nothing when no user is logged in. On success it replaces parkConfig, payChannels and
     * cancelReasons. On error it leaves parkConfig and cancelReasons as they were and sets
     * payChannels to one fixed fallback channel.
     */
    public void fetchParkConfig() {
        if(!UserSession.isLoggedIn()){
            return;
        }
        ParkRequestFactory.getConfig(new ResponseListener<ParkConfig>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, ParkConfig parkConfig) {
                ConfigManager.this.parkConfig = parkConfig;
                ConfigManager.this.payChannels = parkConfig.supportPayChannel;
                ConfigManager.this.cancelReasons = parkConfig.cancelReason;
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError volleyError) {

                ConfigManager.this.payChannels = new ArrayList<>();
                ParkConfig.ParkPayChannel channel = new ParkConfig.ParkPayChannel();
                channel.id = 1;
                channel.type = 2;
                channel.name = "微信支付";
                channel.channel = 66;
                ConfigManager.this.payChannels.add(channel);
            }
        });
    }

    /**
     * Set only by a successful fetchParkConfig; null before that.
     */
    public ParkConfig parkConfig;
    public HashMap<String, String> cancelReasons;

}
