/*
 * Keeps the app's current location in three forms: the location-service address, the map address,
 * and a location bean handed to the ad SDK. Each is saved as JSON in appConfigPrefs and read back
 * in the constructor. The singleton registers itself on adEventBus. onLocationChanged pulls the
 * latest addresses from priceApi, saves any that changed, posts AddressUpdateEvent when the map
 * address changes, and posts ConfigLoadedEvent when the preferred address text changes.
 * onAddressResult refreshes the ad bean and, when the start config enables ads, re-initialises the
 * ad SDK.
 */
package cn.obbetor.android.client.order.cache;

import android.text.TextUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.core.event.ConfigLoadedEvent;
import cn.obbetor.android.client.order.location.event.AddressResultEvent;
import cn.obbetor.android.client.biz.home.event.AddressUpdateEvent;
import cn.obbetor.android.client.biz.address.event.LocationChangedEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.jk.ad.bean.LocationInfoBean;
import com.jk.ad.manage.AdManage;

/**
 * 定位信息管理
 */
public class LocationManager2 {

    private static LocationManager2 instance;

    private AddressInfo2 mapAddress;
    private AddressInfo2 locationAddress;
    private LocationInfoBean locationInfo;


    private AddressInfo2 loadLocationAddress() {
        return loadAddress("location_address");
    }

    private AddressInfo2 loadMapAddress() {
        return loadAddress("map_address");
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance, and with it a single
     * event-bus registration.
     */
    public static synchronized LocationManager2 getInstance() {
        if (instance == null) {
            instance = new LocationManager2();
        }

        return instance;
    }

    private LocationManager2() {
        mapAddress = loadMapAddress();
        locationAddress = loadLocationAddress();
        locationInfo = loadJikeLocationInfo();
        // Registration happens in the constructor, so events reach this object only once
        // getInstance has been called.
        AppGlobals.adEventBus.register(this);
    }

    /**
     * The stored string is written by saveJikeLocation as an AddressInfo2, so it is parsed that
     * way first and its longitude and latitude are turned into strings. It is read as a
     * LocationInfoBean only when that parse yields null. An empty value or a parse failure gives a
     * bean of three "0" strings.
     */
    private LocationInfoBean loadJikeLocationInfo() {
        String s = null;
        try {
            s = AppGlobals.appConfigPrefs.getString("jike_location_address", null);
            if (TextUtils.isEmpty(s)) {
                return new LocationInfoBean("0", "0", "0");
            } else {
                AddressInfo2 config2 = AppGlobals.gson.fromJson(s,
                        AddressInfo2.class);
                if (config2 != null) {
                    return new LocationInfoBean(config2.longitude + "", config2.latitude + "", "0");
                } else {
                    return AppGlobals.gson.fromJson(s,
                            LocationInfoBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new LocationInfoBean("0", "0", "0");
        }
    }

    /**
     * 获取当前地址，优先地图定位
     */
    public AddressInfo2 getPreferredAddress() {
        // A map address takes priority over the location-service address whenever it is present.
        if (mapAddress != null) {
            return mapAddress;
        }

        return locationAddress;
    }

    public LocationInfoBean getLocationInfo() {
        return locationInfo;
    }

    /**
     * 获取位置服务定位信息
     */
    public AddressInfo2 getLocationAddress() {
        return locationAddress;
    }

    /**
     * 获取地图定位信息
     */
    public AddressInfo2 getMapAddress() {
        return mapAddress;
    }

    private void saveLocationAddress(AddressInfo2 address) {
        saveAddress("location_address", address);
    }

    private void saveMapAddress(AddressInfo2 address) {
        saveAddress("map_address", address);
    }

    private AddressInfo2 lastNotifiedAddress = null;

    /**
     * 监听位置服务返回的位置，获取位置服务和地图定位信息，存储及发事件
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationChanged(LocationChangedEvent event) {
        if (event == null) {
            return;
        }

        AddressInfo2 address = AppGlobals.priceApi.getLocationAddress();
        // Objects are compared by reference, so a new object with the same contents is still
        // saved. An address with empty text is ignored and the previous value is kept.
        if (address != null && !TextUtils.isEmpty(address.address) && locationAddress != address) {
            saveLocationAddress(address);
            locationAddress = address;
        }

        AddressInfo2 map = AppGlobals.priceApi.getMapAddress();
        if (map != null && !TextUtils.isEmpty(map.address) && mapAddress != map) {
            saveMapAddress(map);
            mapAddress = map;
            AppGlobals.adEventBus.post(new AddressUpdateEvent(1));
        }

        // The first notification compares against "", and an object change with the same text
        // posts nothing. For example, if the last address was "A St" and a new object also says "A
        // St", only lastNotifiedAddress is updated.
        AddressInfo2 info2 = getPreferredAddress();
        if (info2 != null && info2 != lastNotifiedAddress) {
            String newAddr = lastNotifiedAddress != null ? lastNotifiedAddress.address : "";
            if (!newAddr.equals(info2.address)) {
                AppGlobals.adEventBus.post(new ConfigLoadedEvent(info2));
            }
            lastNotifiedAddress = info2;
        }
    }


    @Event(runOn = ThreadType.MAIN)
    public void onAddressResult(AddressResultEvent event) {
        if (event != null && event.getData() != null) {
            // When no bean is held, the location is saved and set, but the ads are not
            // re-initialised.
            if (locationInfo == null) {
                saveJikeLocation(event.getData());
                locationInfo = new LocationInfoBean(event.getData().longitude + "", event.getData().latitude + "", "0");
            } else {
                // Coordinates are compared as the strings made by concatenating them with "", the
                // same form the bean is built from, so any change in either coordinate counts.
                if (!(locationInfo.getLatitude().equals(event.getData().latitude + "")) || !(locationInfo.getLongitude().equals(event.getData().longitude + ""))) {
                    saveJikeLocation(event.getData());
                    locationInfo = new LocationInfoBean(event.getData().longitude + "", event.getData().latitude + "", "0");
                    if (StartConfigManager.getInstance().getStartConfig() != null && StartConfigManager.getInstance().getStartConfig().isAdEnabled()) {
                        // A failure while initialising ads is logged. The new location stays saved
                        // and set either way.
                        try {
                            AdManage.getInstance().setLocationInfoBean(locationInfo);
                            AdManage.getInstance().initAds();
                        } catch (Exception e) {
                            Logger.e("JIKEAD", "jike InitAds发生异常" + e, new Object[0]);
                        }

                    }
                }
            }
        }

    }

    private void saveJikeLocation(AddressInfo2 addressInfo) {
        // commit writes synchronously on the calling thread, which here is the main thread.
        AppGlobals.appConfigPrefs.edit().putString("jike_location_address", AppGlobals.gson.toJson(addressInfo)).commit();
    }


    private void saveAddress(String key, AddressInfo2 address) {
        AppGlobals.appConfigPrefs.edit().putString(key, AppGlobals.gson.toJson(address)).commit();
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed, which the getters pass on
     * to their callers.
     */
    private AddressInfo2 loadAddress(String key) {
        try {
            String s = AppGlobals.appConfigPrefs.getString(key, null);
            if (TextUtils.isEmpty(s)) {
                return null;
            } else {
                return AppGlobals.gson.fromJson(s, AddressInfo2.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }
}
