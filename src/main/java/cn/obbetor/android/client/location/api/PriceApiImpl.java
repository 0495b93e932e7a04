/*
 * Keeps two addresses, the last located one and the one set on the map, and publishes changes on
 * adEventBus. A lazily built LocationClient fixes the position every 10 seconds with address
 * lookup; each valid fix becomes the new located address and an AddressResultEvent, plus
 * LocationChangedEvent(1) when it was asked for or the point moved, and a StatusEvent for a
 * pending request reason. setAddress and reset replace the map address and post
 * LocationChangedEvent(2); getCurrentAddress prefers the map address.
 */
package cn.obbetor.android.client.location.api;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.biz.address.event.LocationChangedEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.home.location.event.StatusEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.location.event.AddressResultEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** Locates with the map SDK's LocationClient; posts AddressResultEvent and LocationChangedEvent on adEventBus. */
public class PriceApiImpl implements PriceApi, BDLocationListener {
    /**
     * The client's scan span: once started it delivers a fix every 10000 ms.
     */
    private static final int SCAN_SPAN_MS = 10000;
    private LocationClient client;
    /**
     * Volatile so that writes from callers are seen by onReceiveLocation when the two run on
     * different threads.
     */
    private volatile boolean requesting;
    private volatile Integer pendingReason;
    private AddressInfo2 locationAddress;
    private AddressInfo2 mapAddress;

    /**
     * Builds the client once, on first use; synchronized so two threads cannot each create one. It
     * uses bd09ll coordinates, GPS and address lookup.
     */
    private synchronized LocationClient client() {
        if (client == null) {
            client = new LocationClient(EDJApp.getInstance());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setScanSpan(SCAN_SPAN_MS);
            option.setOpenGps(true);
            option.setIsNeedAddress(true);
            client.setLocOption(option);
            client.registerLocationListener(this);
        }
        return client;
    }

    @Override
    public void start() {
        // Only a first start marks requesting; starting a running client does nothing here.
        if (!client().isStarted()) {
            requesting = true;
            client().start();
        }
    }

    @Override
    public void stop() {
        if (client != null) {
            client.stop();
        }
        requesting = false;
    }

    @Override
    public void request(int reason) {
        // Stored before asking so the next valid fix can report it; a second request before that
        // fix overwrites it, so only the last reason is reported.
        pendingReason = reason;
        start();
        // Set again because start leaves requesting untouched when the client is already running.
        requesting = true;
        client().requestLocation();
    }

    @Override
    public boolean isRequesting() {
        return requesting;
    }

    @Override
    public void refreshAddress() {
        // Works like request without a reason, so its fix posts no StatusEvent unless an earlier
        // reason is still pending.
        start();
        requesting = true;
        client().requestLocation();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Any fix, asked for or periodic, clears requesting; asked records whether one was
        // outstanding.
        boolean asked = requesting;
        requesting = false;
        // Null or invalid fixes are dropped without events, and pendingReason stays set for the
        // next fix.
        if (location == null || !AddressInfo2.isValidLocation(location.getLatitude(), location.getLongitude())) {
            return;
        }
        AddressInfo2 address = AddressInfo2.newCurrentLocation();
        address.latitude = location.getLatitude();
        address.longitude = location.getLongitude();
        address.cityName = location.getCity();
        address.address = location.getAddrStr();
        address.name = location.getAddrStr();
        address.radius = location.getRadius();
        address.locType = location.getLocType();
        // A fix in the same city name as the previous one keeps its city id; the SDK's city code,
        // when present, overrides that.
        if (locationAddress != null && TextUtils.equals(locationAddress.cityName, address.cityName)) {
            address.cityId = locationAddress.cityId;
        }
        if (location.getCityCode() != null) {
            address.cityId = location.getCityCode();
        }
        // A periodic fix at the same place changes nothing: the maps and the place picker keep what the user chose.
        boolean moved = locationAddress == null || locationAddress.latitude != address.latitude || locationAddress.longitude != address.longitude;
        // Replaced before the events go out, so listeners reading getLocationAddress see the new
        // fix; any change in latitude or longitude, however small, counts as a move.
        locationAddress = address;
        // AddressResultEvent goes out for every valid fix, moved or not.
        AppGlobals.adEventBus.post(new AddressResultEvent(address));
        if (asked || moved) {
            AppGlobals.adEventBus.post(new LocationChangedEvent(1));
        }
        // A fix that answers request(reason) reports that reason to the map (StatusEvent).
        Integer reason = pendingReason;
        // Cleared before posting, so each reason is reported only once.
        pendingReason = null;
        if (reason != null) {
            AppGlobals.adEventBus.post(new StatusEvent(reason));
        }
    }

    @Override
    public void setAddress(AddressInfo2 address, boolean fromUser, int source, boolean animated) {
        // Only addresses moved by the user are marked manual, on the caller's own object.
        if (address != null && fromUser) {
            address.setManual();
        }
        mapAddress = address;
        // Map-address changes post code 2 here, while location changes post code 1 in
        // onReceiveLocation and savePosition.
        AppGlobals.adEventBus.post(new LocationChangedEvent(2));
    }

    @Override
    public void reset(AddressInfo2 address) {
        // Unlike setAddress it marks nothing manual; null clears the map address, so
        // getCurrentAddress falls back to the located one.
        mapAddress = address;
        AppGlobals.adEventBus.post(new LocationChangedEvent(2));
    }

    @Override
    public AddressInfo2 getCurrentAddress() {
        // After reset(null) this returns the last fix, or null before the first one.
        return mapAddress != null ? mapAddress : locationAddress;
    }

    @Override
    public AddressInfo2 getLocationAddress() {
        return locationAddress;
    }

    @Override
    public AddressInfo2 getMapAddress() {
        return mapAddress;
    }

    @Override
    public AddressInfo2 getDefaultCityInfo() {
        // Built fresh on each call, with city id "1" and fixed coordinates.
        AddressInfo2 city = AddressInfo2.fromCity("1", "北京");
        city.latitude = 39.915;
        city.longitude = 116.404;
        return city;
    }

    @Override
    public String getCityId() {
        AddressInfo2 current = getCurrentAddress();
        // Falls back to the default city's id when there is no address or its cityId is empty, as
        // before the first fix.
        return current != null && !TextUtils.isEmpty(current.cityId) ? current.cityId : getDefaultCityInfo().cityId;
    }

    @Override
    public boolean isPositionAvailable(double latitude, double longitude) {
        return AddressInfo2.isInServiceArea(latitude, longitude);
    }

    @Override
    public void savePosition(double latitude, double longitude) {
        // Stores the point as the located address with no city or text, saves it in
        // debugAddressStorage and posts both events as a moved fix would, but no StatusEvent.
        AddressInfo2 address = AddressInfo2.newCurrentLocation();
        address.latitude = latitude;
        address.longitude = longitude;
        locationAddress = address;
        AppGlobals.debugAddressStorage.save(address);
        AppGlobals.adEventBus.post(new AddressResultEvent(address));
        AppGlobals.adEventBus.post(new LocationChangedEvent(1));
    }
}
