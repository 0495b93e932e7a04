package cn.obbetor.android.client.location.api;

import cn.obbetor.android.client.order.address.model.AddressInfo2;

/** Where the customer is and where the map points: locating, and the addresses that come of it. */
public interface PriceApi {
    /** Starts locating (repeatedly); stop ends it. */
    void start();

    void stop();

    /** Asks for one location now; reason is the caller's code (1: the user asked). */
    void request(int reason);

    boolean isRequesting();

    /** Locates again and, with it, the address text of the current point. */
    void refreshAddress();

    /** The address the map was moved to (fromUser when dragged); source and animated are the caller's. */
    void setAddress(AddressInfo2 address, boolean fromUser, int source, boolean animated);

    /** Sets the map address again; null makes the current address follow the location. */
    void reset(AddressInfo2 address);

    /** The map address when one is set, else the located address. */
    AddressInfo2 getCurrentAddress();

    /** The device's located address, or null before the first location. */
    AddressInfo2 getLocationAddress();

    AddressInfo2 getMapAddress();

    /** The city to show before anything is located. */
    AddressInfo2 getDefaultCityInfo();

    /** The city id of the current address, or the default city's. */
    String getCityId();

    boolean isPositionAvailable(double latitude, double longitude);

    /** Takes the given point as the device's location (developer settings). */
    void savePosition(double latitude, double longitude);
}
