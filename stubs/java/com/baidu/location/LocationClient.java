// Stand-in for Baidu Location SDK: reports a simulated position (setSimulatedPosition, System properties baidu.location.*, or baidu-location.properties) to its listeners on start/requestLocation and every scanSpan ms.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public final class LocationClient {
    private static final Properties DEFAULTS = new Properties();
    private static Double simLat, simLng;
    private static String simCity, simAddr;

    static {
        try (InputStream in = LocationClient.class.getResourceAsStream("/baidu-location.properties")) {
            if (in != null) DEFAULTS.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception ignored) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            if (!started || option.scanSpan < 1000) return;
            deliver();
            handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public static void setSimulatedPosition(double lat, double lng, String city, String addr) {
        simLat = lat;
        simLng = lng;
        simCity = city;
        simAddr = addr;
    }

    private static String setting(String key) {
        return System.getProperty("baidu.location." + key, DEFAULTS.getProperty(key));
    }

    private static double number(String key, double fallback) {
        try {
            return Double.parseDouble(setting(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    public void registerLocationListener(BDLocationListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public String getVersion() {
        return "7.9.3";
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(this::deliver);
        if (option.scanSpan >= 1000) handler.postDelayed(periodic, option.scanSpan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
    }

    public int requestLocation() {
        if (!started) return 1;
        handler.post(this::deliver);
        return 0;
    }

    /**
     * Each call builds a new simulated fix stamped with the current time, even before start. The
     * SDK instead hands back the last fix it cached.
     */
    public BDLocation getLastKnownLocation() {
        return current();
    }

    private BDLocation current() {
        BDLocation l = new BDLocation();
        l.setLatitude(simLat != null ? simLat : number("latitude", 39.915));
        l.setLongitude(simLng != null ? simLng : number("longitude", 116.404));
        l.setCity(simCity != null ? simCity : setting("city"));
        // the code of the configured city; a simulated position elsewhere has none
        l.setCityCode(simCity == null || simCity.equals(setting("city")) ? setting("cityCode") : null);
        // The address is filled from the settings whether or not the option asked for one. The SDK
        // gives an address only after setIsNeedAddress(true).
        l.setAddrStr(simAddr != null ? simAddr : setting("address"));
        l.setLocType((int) number("locType", BDLocation.TypeNetWorkLocation));
        l.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return l;
    }

    private void deliver() {
        if (!started) return;
        BDLocation l = current();
        for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(l);
    }
}
