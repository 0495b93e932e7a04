package cn.obbetor.android.client.maps;

import com.baidu.location.BDLocation;

/** Location events of the older map screens; each screen takes the ones it needs. */
public interface LocationListener {
    default void onLocationChanged(BDLocation location) {}

    default void onReceiveLocation(BDLocation location) {}

    default void onLocationFailed() {}

    default void onLocationError() {}

    default void onLocationIdle() {}
}
