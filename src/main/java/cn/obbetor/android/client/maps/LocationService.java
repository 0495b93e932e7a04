/*
 * Wraps one LocationClient for a context, keeps the last successful fix, and passes each SDK
 * result on to registered LocationListener objects. Callers add listeners, then call start or
 * requestLocation; onReceiveLocation sorts a result into success (GPS, network or offline) or
 * failure, calls the matching pair of listener methods, then onLocationIdle.
 */
package cn.obbetor.android.client.maps;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older map screens' location session: one Baidu client, the last fix, and the listeners told of each result. */
public class LocationService implements BDLocationListener {

    private final LocationClient client;
    /**
     * Copy-on-write, so listeners may add or remove themselves while being notified without a
     * ConcurrentModificationException.
     */
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
    /**
     * The last successful fix; failures do not replace it, and it is null until the first one.
     */
    private BDLocation location;

    public LocationService(Context context) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        client = new LocationClient(context);
        client.setLocOption(option);
        client.registerLocationListener(this);
    }

    public BDLocation getLocation() {
        return location;
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    /**
     * Starts the client first if needed, then asks for a fix; the answer arrives in
     * onReceiveLocation.
     */
    public void requestLocation() {
        start();
        client.requestLocation();
    }

    public void addLocationListener(LocationListener listener) {
        // Null and duplicate listeners are ignored, so each one is told once per result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceiveLocation(BDLocation result) {
        // A null result gets type 0, which matches none of the success types and so counts as a
        // failure.
        int type = result == null ? 0 : result.getLocType();
        boolean ok = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
        if (ok) {
            location = result;
        }
        // Every listener gets two calls for the outcome (changed and receive, or failed and
        // error), then onLocationIdle whatever the outcome.
        for (LocationListener listener : listeners) {
            if (ok) {
                listener.onLocationChanged(result);
                listener.onReceiveLocation(result);
            } else {
                listener.onLocationFailed();
                listener.onLocationError();
            }
            listener.onLocationIdle();
        }
    }
}
