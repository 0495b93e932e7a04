/*
 * Fetches startup data for a city and coordinates, keeping the latest result in memory and as JSON
 * under app_start_config in preferences. A non-null reply is finished on a single worker thread:
 * its embedded start-config JSON is parsed into StartConfigData, then the data is stored and saved
 * before the callback runs on the main thread. An empty reply or an error skips the worker and
 * calls back on the main thread.
 */
package cn.obbetor.android.client.config2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.core.config2.model.StartConfigData;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.VolleyError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartConfigManager {
    private static StartConfigManager instance;
    /**
     * A JSON array of objects, each with one key field naming a config section.
     */
    public static String defaultKeysJson = "[{\"key\":\"customer_static_config\"},{\"key\":\"customer_ads\"},{\"key\":\"shanyan_login\"},{\"key\":\"customer_dynamic_config\"},{\"key\":\"home_secret_config\"}]";

    public StartConfigManager() {

    }

    public static synchronized StartConfigManager getInstance() {
        if (instance == null) {
            instance = new StartConfigManager();
        }
        return instance;
    }

    /**
     * Written on the worker thread and read from callers' threads; volatile makes the write
     * visible to them.
     */
    private volatile CityData startConfig = null;

    /**
     * Handle of the latest request; a new fetch cancels it first.
     */
    private RequestHandle request = null;

    /**
     * Checks memory first, then preferences, and gives null when nothing is saved. A value read
     * from preferences is not kept in memory, so each such call parses the saved JSON again.
     */
    public CityData getStartConfig() {
        if (startConfig != null) {
            return startConfig;
        }
        return readStartConfig();
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    private <T> T readStartConfig() {
        String jsonCache = AppGlobals.appConfigPrefs.getString("app_start_config", null);
        if (TextUtils.isEmpty(jsonCache)) {
            return null;
        }
        return (T) AppGlobals.gson.fromJson(jsonCache, CityData.class);
    }

    /**
     * The empty string written here reads back as null in readStartConfig.
     */
    private void clearStartConfig() {
        AppGlobals.appConfigPrefs.edit().putString("app_start_config", "").apply();
    }

    /**
     * Null on success. A null reply gives empty=true, retryable=false and error=null; a failure
     * carries the error with empty=false and retryable=true.
     */
    public static class StartConfigResult {
        VolleyError error;
        boolean empty;
        boolean retryable;
    }

    /**
     * Always goes to the network and never checks the memory or saved copy.
     */
    public void loadStartConfig(String city, String latlon, final ResultCallback2<CityData, StartConfigResult> callback) {
        fetchStartConfig(city, latlon, callback);
    }

    public void fetchStartConfig(String city, String latlon, final ResultCallback2<CityData, StartConfigResult> callback) {
        if (request != null) {
            request.cancel();
        }

        ResponseListener<CityData> listener = new ResponseListener<CityData>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, CityData cityData) {
                if (cityData != null) {
                    executor.submit(() -> {
                        try {
                            // If the embedded JSON fails to parse, the error is only logged. The
                            // city data is still stored, saved and delivered, without a
                            // StartConfigData set here.
                            cityData.setStartConfigData(AppGlobals.gson.fromJson(cityData.getStartConfigJson(),StartConfigData.class));
                        } catch (Exception e){
                            Logger.d("JIKEAD",">>> e:"+e);
                        }
                        // Memory is updated before the saved copy and before the callback, so
                        // getStartConfig called inside the callback already returns this data.
                        startConfig = cityData;
                        saveStartConfig(cityData);
                        mainHandler.post(() -> {
                            if (callback == null) {
                                return;
                            }
                            callback.onResult(cityData, null);
                        });
                    });
                } else {
                    mainHandler.post(() -> {
                        if (callback == null) {
                            return;
                        }
                        StartConfigResult loadResult = new StartConfigResult();
                        loadResult.error = null;
                        loadResult.empty = true;
                        loadResult.retryable = false;
                        callback.onResult(null, loadResult);
                    });

                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                mainHandler.post(() -> {
                    if (callback == null) {
                        return;
                    }
                    StartConfigResult loadResult = new StartConfigResult();
                    loadResult.error = error;
                    loadResult.empty = false;
                    loadResult.retryable = true;
                    callback.onResult(null, loadResult);
                });
            }
        };
        this.request = ConfigRequests.requestConfigObject(city, latlon, listener);
    }

    /**
     * Serialises with Gson and saves asynchronously via apply(); null is ignored.
     */
    private void saveStartConfig(Object obj) {
        if (obj == null) {
            return;
        }
        AppGlobals.appConfigPrefs.edit().putString("app_start_config", AppGlobals.gson.toJson(obj)).apply();
    }
}
