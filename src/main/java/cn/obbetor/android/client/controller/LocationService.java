package cn.obbetor.android.client.controller;

import cn.obbetor.android.base.controller.Return;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.location.tracker.LocationEvent;

/** A location provider: takes fixes, keeps the current and last known address, resolves a point. */
public interface LocationService {

    void updateLocation(LocationEvent event);

    void onLocationFailed();

    String getProviderName();

    AddressInfo2 getCurrentLocation();

    AddressInfo2 getLastKnownLocation();

    void setSelectedLocation(AddressInfo2 info);

    Return<AddressInfo2> getAddressWithPoint(double latitude, double longitude);

    void cancelLocating();
}
