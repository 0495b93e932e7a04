/*
 * Wraps one Baidu LocationClient, built once when the class loads, to get single device positions
 * and pass the results to registered LocationListener objects. requestLoc starts the client and
 * asks for a fix. The SDK callback sends network or GPS fixes to onGetLocation and sends anything
 * else to onFailed, which retries before giving up. A successful fix becomes the app's current
 * address and starts a city-name lookup, whose success is also passed to the listeners. All state
 * is static and shared by every caller.
 */
package cn.obbetor.android.client.location;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.beans.Address;
import com.baidu.mapapi.model.LatLng;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.network.NetLocation;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action2;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {

    private static LocationClient locationClient = null;

    private static LocationClientOption option;

    /**
     * Registered callbacks, kept free of duplicates by addLocationListener; every notification
     * goes through this list in registration order.
     */
    private static List<LocationListener> listeners = new ArrayList<LocationListener>();

    /**
     * With this cap of 2, requestLoc sets retryTimes to 1 and onFailed allows one retry before it
     * notifies listeners.
     */
    private static final int retryTimeMax = 2;
    private static int retryTimes = 0;

    /**
     * True from a start or request until the next SDK callback or stop.
     */
    private static boolean locating = false;

    static {
        init();
    }

    public static boolean isLocating() {
        return locating;
    }

    /**
     * Sets up a high-accuracy, GPS-enabled request in Baidu's bd09ll coordinates without address
     * lookup, then registers the one SDK callback that drives everything else.
     */
    private static void init() {
        option = new LocationClientOption();
        option.setOpenGps(true);// 打卡gps
        option.setCoorType("bd09ll"); // 设置坐标为百度经纬度
        option.setScanSpan(0); // 设置返回结果的时间间隔（ms）
        option.setProdName("obbeTor");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(0);
        option.setIsNeedAddress(false);

        locationClient = new LocationClient(EDJApp.getInstance());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Cleared before dispatch, so listeners and retries see that no request is
                // pending.
                locating = false;
                if (location != null) {
                    int type = location.getLocType();
                    // Only network and GPS fixes count as success; any other result type goes to
                    // the retry path in onFailed.
                    if (type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeGpsLocation) {
                        onGetLocation(location);
                    } else {
                        onFailed();
                    }
                    // Reports the raw result type as an analytics event, whether or not it counted
                    // as success.
                    TCAgent.onEvent(EDJApp.getInstance().getTopActivity(), "location.android", String.valueOf(type));
                } else {
                    onFailed();
                    TCAgent.onEvent(EDJApp.getInstance().getTopActivity(), "location.android", "noType");
                }
            }
        });
    }

    public static void stopLocService() {
        if (locationClient != null) {
            locationClient.stop();
        }
        locating = false;
    }

    /**
     * Sets locating only when the client exists; with no client this does nothing.
     */
    public static void startLocService() {
        if (locationClient != null) {
            locationClient.start();
            locating = true;
        }
    }

    /**
     * Starts the client and requests a fix. Once the client reports it has started, it resets
     * retryTimes to 1 and requests again. The result arrives later through the SDK callback
     * registered in init.
     */
    public static void requestLoc() {
        startLocService();
        locationClient.requestLocation();
        if (locationClient != null && locationClient.isStarted()) {
            retryTimes = 1;
            Logger.d("relocation",
                    "locationClient requestLocation time" + System.currentTimeMillis()
                            + "retryTimes"
                            + retryTimes);
            locationClient.requestLocation();
            locating = true;
        }
    }

    /**
     * A listener that is already registered is ignored, so each listener is notified once per
     * event.
     */
    public static void addLocationListener(LocationListener listener) {
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public static void removeLocationListener(LocationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Stores the fix as the current Address with its latitude and longitude and clears any
     * selected point. It then starts the asynchronous city lookup and notifies listeners right
     * away, before that lookup returns.
     */
    private static void onGetLocation(BDLocation location) {
        Logger.d("relocation",
                "onGetLocation finished" + location.getAddrStr());
        if (location == null) {
            onFailed();
        } else {
            Address currentAddress = new Address();
            currentAddress.setName(location.getAddrStr());
            currentAddress.setPoint(new LatLng(location.getLatitude(), location.getLongitude()));
            ApplicationStatusManager.setCurrentAddress(currentAddress);
            ApplicationStatusManager.setSelectedPoint(null);

            getCityName(location.getLatitude(), location.getLongitude());
            for (LocationListener listener : listeners) {
                listener.onGetLocation(location);
            }
        }
    }

    /**
     * Trace: after requestLoc, retryTimes is 1. The first failure passes 1 < 2, restarts the
     * client through requestLoc (which sets 1 again), then stores 2. The next failure fails 2 < 2,
     * and every listener gets onFailed.
     */
    private static void onFailed() {
        Logger.d("relocation", "retrytimes = " + retryTimes);
        if (retryTimes < retryTimeMax) {
            // Captured before requestLoc, because requestLoc overwrites retryTimes with 1.
            int nextRetryTimes = retryTimes + 1;
            stopLocService();
            requestLoc();
            retryTimes = nextRetryTimes;
        } else {
            for (LocationListener listener : listeners) {
                listener.onFailed();
            }
        }
    }

    /**
     * Listeners get onGetCityName only when the lookup reports state 0. Any other state notifies
     * no one, and no city value is passed along.
     */
    private static void getCityName(double lat, double lng) {
        NetLocation.getCityName(lat, lng, new Action2<Integer, String>() {
            @Override
            public void run(Integer netState, String errorMsg) {
                if (netState == 0) {
                    for (LocationListener listener : listeners) {
                        listener.onGetCityName();
                    }
                }
            }
        });
    }

}
