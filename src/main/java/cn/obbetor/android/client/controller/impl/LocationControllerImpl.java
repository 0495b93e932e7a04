/*
 * Implements a location service on the "baidu" provider that turns fixes into events on
 * AppGlobals.eventBus. A fix arrives through the inner receiver, which passes it to
 * updateLocation. updateLocation first posts the coordinates, then resolves them through a proxied
 * call to getAddressWithPoint and posts the result on the UI callback. getAddressWithPoint posts a
 * network or server event and returns coordinates only when either check fails; otherwise it
 * queries Api.getLocation for street and city. Current and last-known positions are read from
 * AddressHelper, and the receiver must be registered before broadcasts reach this object.
 */
package cn.obbetor.android.client.controller.impl;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.obbetor.android.location.tracker.LocationEvent;
import cn.obbetor.android.location.tracker.LocationTracker;
import cn.obbetor.android.base.controller.ProxyInvokeHandler;
import cn.obbetor.android.base.controller.Return;
import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.common.net.NetworkState;
import cn.obbetor.android.client.controller.AsyncCallback;
import cn.obbetor.android.client.controller.LocationService;
import cn.obbetor.android.client.controller.event.AddressResolvedEvent;
import cn.obbetor.android.client.controller.event.LocationFailedEvent;
import cn.obbetor.android.client.controller.event.LocationUpdatedEvent;
import cn.obbetor.android.client.controller.event.NetworkUnavailableEvent;
import cn.obbetor.android.client.controller.event.ServerUnreachableEvent;
import cn.obbetor.android.client.data.AddressHelper;

import cn.obbetor.android.client.model.net.LocationResponse;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * LocationService backed by the "baidu" provider; it turns location fixes into events on
 * AppGlobals.eventBus.
 */
public class LocationControllerImpl implements LocationService {
    /**
     * Tag for the debug log written in getAddressWithPoint.
     */
    private static final String TAG           = LocationControllerImpl.class.getSimpleName();

    /**
     * Passed to Api.getLocation through getProviderName on each address lookup.
     */
    private static final String PROVIDER_NAME = "baidu";

    @SuppressWarnings("unused")
    private static final int    TIMEOUT_MS    = 200;

    private static final int    STATUS_OK     = 0;

    private static final int    STATUS_ERROR  = 1;

    private List<BaseEvent>     pendingEvents = new ArrayList<BaseEvent>();

    private LocationClient      locationClient;

    private boolean             requesting;

    private boolean             started;

    private boolean             stopped;

    private boolean             locating;

    private Long                lastUpdateTime;

    /**
     * Filled only by copyToCurrentLocation, which reuses one instance after its first call.
     */
    private AddressInfo2         currentLocation;

    /**
     * Reused instance written by setSelectedLocation; callers' objects are copied field by field,
     * not retained.
     */
    private AddressInfo2         selectedLocation;

    public LocationControllerImpl() {

    }

    private enum LocationState {
        Starting, Started, Stopping, Stopped
    }

    public void stopLocating(int type) {
        LocationTracker.stop();
    }

    @Override
    public void updateLocation(LocationEvent event) {
        // Only latitude and longitude are copied, so the first event carries no name or city.
        AddressInfo2 info = new AddressInfo2();
        info.latitude = event.latitude;
        info.longitude = event.longitude;
        // Posted before address resolution starts, so subscribers see the bare coordinates before
        // any AddressResolvedEvent.
        AppGlobals.eventBus.post(new LocationUpdatedEvent(info));
        ((LocationService) new ProxyInvokeHandler<>(this).createProxy()).getAddressWithPoint(event.latitude, event.longitude).asyncUI(new AsyncCallback() {

            @Override
            public void onResult(Object data) {
                // The cast relies on getAddressWithPoint wrapping an AddressInfo2 in its Return.
                AddressInfo2 address = (AddressInfo2) data;
                postAddressResolved(address);
            }

            public void postAddressResolved(AddressInfo2 address) {
                AppGlobals.eventBus.post(new AddressResolvedEvent(address));
            }
        });
    }

    @Override
    public void onLocationFailed() {
        // Uses -1 as the failure code, the same value reportLocationFailed posts.
        AppGlobals.eventBus.post(new LocationFailedEvent(-1));
    }

    public void reportLocationFailed() {
        AppGlobals.eventBus.post(new LocationFailedEvent(-1));
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public AddressInfo2 getCurrentLocation() {
        Address location = AddressHelper.getCurrentAddress();
        // Coordinates come from getPoint here, whereas getLastKnownLocation reads getLat and
        // getLng.
        LatLng latLng = location.getPoint();
        AddressInfo2 address = new AddressInfo2();
        address.latitude = latLng.latitude;
        address.longitude = latLng.longitude;
        // The name is set to an empty string rather than left unset.
        address.name = "";
        return address;
    }

    /**
     * Allocates currentLocation on the first call only, then overwrites latitude, longitude and
     * name in place.
     */
    private void copyToCurrentLocation(AddressInfo2 info) {
        if (currentLocation == null) {
            currentLocation = new AddressInfo2();
        }

        currentLocation.latitude = info.latitude;
        currentLocation.longitude = info.longitude;
        currentLocation.name = info.name;
    }

    @Override
    public AddressInfo2 getLastKnownLocation() {
        Address address;
        // Prefers the last stored address and falls back to the current one when none is stored.
        if (AddressHelper.getLastAddress() == null) {
            address = AddressHelper.getCurrentAddress();
        } else {
            address = AddressHelper.getLastAddress();
        }
        AddressInfo2 info = new AddressInfo2();
        info.latitude = address.getLat();
        info.longitude = address.getLng();
        info.name = address.getName();
        return info;
    }

    @Override
    public void setSelectedLocation(AddressInfo2 info) {
        // Same copy pattern as copyToCurrentLocation: allocate once, then overwrite the three
        // fields.
        if (selectedLocation == null) {
            selectedLocation = new AddressInfo2();
        }

        selectedLocation.latitude = info.latitude;
        selectedLocation.longitude = info.longitude;
        selectedLocation.name = info.name;
    }

    @Override
    public Return<AddressInfo2> getAddressWithPoint(double latitude, double longitude) {
        Log.d(TAG, "getAddressWithPoint " + latitude + "," + longitude);
        AddressInfo2 address = new AddressInfo2();
        address.latitude = latitude;
        address.longitude = longitude;
        // Both reachability checks return early with an address holding only the coordinates;
        // name, cityName and cityId stay unset.
        if (!NetworkState.isNetworkAvailable()) {
            AppGlobals.eventBus.post(new NetworkUnavailableEvent(-1));
            return new Return<AddressInfo2>(address);
        }
        if (!NetworkState.isServerReachable()) {
            AppGlobals.eventBus.post(new ServerUnreachableEvent(-1));
            return new Return<AddressInfo2>(address);
        }
        // Coordinates are sent as strings from String.valueOf, for example 39.9 becomes "39.9".
        LocationResponse response = Api.getLocation(getProviderName(), String.valueOf(latitude), String.valueOf(longitude));
        // Street and city are filled only when the response succeeds and both location and street
        // are present; otherwise the coordinates-only address is returned.
        if (response.isSuccessful()) {
            LocationResponse.Location location = response.location;
            if (location != null) {
                if (location.street != null) {
                    address.name = location.street.name;
                    if (location.street.component != null) {
                        String city = location.street.component.city;
                        // drop a trailing "市" from the city name
                        if (city != null && city.contains("市") && city.indexOf("市") == city.length() - 1
                                && city.length() > 1) {
                            // For example "北京市" becomes "北京". A lone "市" is kept because its
                            // length is not above one. "市中区" is kept because indexOf finds
                            // position 0, not the end.
                            city = city.substring(0, city.length() - 1);
                        }
                        address.cityName = city;
                        // cityId is set only in the same branch as cityName, when a component is
                        // present.
                        address.cityId = location.street.component.cityId;
                    }
                }
            }
        }
        if (address == currentLocation) {
        }
        // Every path returns a Return wrapping an address that at least carries the requested
        // coordinates.
        return new Return<AddressInfo2>(address);
    }

    @Override
    public void cancelLocating() {
        // Stops the tracker exactly as stopLocating does.
        LocationTracker.stop();
    }

    /**
     * Forwards local broadcasts about location to LocationControllerImpl.this.
     */
    public class LocalLocationReceiver extends BroadcastReceiver {
        /**
         * Built on the first register call; reset to null by unregister.
         */
        private IntentFilter filter;

        public void register() {
            // Builds the filter once, with actions "100", "101" and "102", and reuses it on later
            // registrations.
            if (filter == null) {
                filter = new IntentFilter();
                filter.addAction("100");
                filter.addAction("101");
                filter.addAction("102");
            }
            // Registers with the app-wide local broadcast manager obtained from the EDJApp
            // instance.
            LocalBroadcastManager.getInstance(EDJApp.getInstance()).registerReceiver(this, filter);
        }

        public void unregister() {
            // Unregisters only when a filter exists, then clears it so the next register builds a
            // fresh one.
            if (filter != null) {
                LocalBroadcastManager.getInstance(EDJApp.getInstance()).unregisterReceiver(this);
            }
            filter = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // While AppState.inBackground is true, every broadcast is dropped without posting
                // any event.
                if (!AppState.inBackground) {
                    if ("100" == action) {
                        // A missing "Location" extra, or one that is not a LocationEvent, is
                        // reported as a failure rather than an update.
                        Parcelable parcelable = intent.getParcelableExtra("Location");
                        if (parcelable instanceof LocationEvent) {
                            LocationEvent result = (LocationEvent) parcelable;
                            LocationControllerImpl.this.updateLocation(result);
                        } else {
                            LocationControllerImpl.this.onLocationFailed();
                        }
                    } else if ("101" == action) {
                        LocationControllerImpl.this.onLocationFailed();
                    }
                }
            }
        }

    }

}
