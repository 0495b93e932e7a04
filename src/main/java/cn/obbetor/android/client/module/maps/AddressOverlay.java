/*
 * Builds Baidu map marker options for an order's origin and destination, each drawn from an
 * AddressPointInfoView turned into a bitmap icon. Callers store points, tips, flags and trip
 * figures through the setters, then createOverlays reads them all in one pass. The origin marker
 * uses the expanded view with nearby-driver data, and the destination marker uses the collapsed
 * view. createOverlays can also clear the stored trip figures, so the order of setter and build
 * calls matters.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.model.beans.NearbyInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键地址点覆盖物
 */
public class AddressOverlay extends BaseOverlay {

    /**
     * Either point may be null; createOverlays then leaves out that point's marker.
     */
    private AddressInfo2 origin;
    private AddressInfo2 destination;
    private String originTip;
    private String destinationTip;
    private String tripDistance;
    private String tripMinutes;
    /**
     * The four flags go unchanged to both markers' setTipInfo, where they arrive as customTip,
     * noBusyFlag, extraFlagA and extraFlagB.
     */
    private boolean flagM;
    private boolean flagN;
    private boolean flagO;
    private boolean flagP;
    private boolean compact;
    private String tipText;

    private Context context;

    public AddressOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.context = context;
    }

    public void setAddressTip(String originTip, boolean flagM, boolean flagN, boolean flagO, boolean flagP) {
        this.originTip = originTip;
        this.flagM = flagM;
        this.flagN = flagN;
        this.flagO = flagO;
        this.flagP = flagP;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> list = new ArrayList<>();
        if (origin != null) {
            AddressPointInfoView view = new AddressPointInfoView(context);
            // Nearby-driver data is fetched from the global location API on every build rather
            // than stored in the overlay.
            NearbyInfo nearbyInfo = AppGlobals.locationApi.getNearbyInfo();

            view.setExpanded(true)
                    .setAddressInfo(origin)
                    .setNearbyInfo(nearbyInfo)
                    .setCompactMode(compact).setWaitingText(tipText)
                    .setTipInfo(originTip, flagM, flagN, flagO, flagP).updateView();
            list.add(new MarkerOptions().position(origin.toLatLng())
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .zIndex(1));
        }
        // An empty origin tip wipes the stored trip figures before the destination view is built,
        // so no distance line appears. The fields stay empty afterwards, so setTripInfo must be
        // called again before a later build can show trip info.
        if (TextUtils.isEmpty(originTip)) {
            tripDistance = "";
            tripMinutes = "";
        }
        if (destination != null) {
            AddressPointInfoView view = new AddressPointInfoView(context);
            // The destination view is collapsed. A non-empty destinationTip is shown as an arrival
            // estimate, and only an empty one lets the trip figures show.
            view.setExpanded(false).setAddressInfo(destination)
                    .setTipInfo(destinationTip, flagM, flagN, flagO, flagP)
                    .setTripInfo(tripDistance, tripMinutes).updateView();
            list.add(new MarkerOptions().position(destination.toLatLng())
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .zIndex(1));
        }
        // The list is empty, not null, when both points are null.
        return list;
    }

    public AddressInfo2 getDestination() {
        return destination;
    }

    public AddressInfo2 getOrigin() {
        return origin;
    }

    public void setOrigin(AddressInfo2 origin) {
        this.origin = origin;
    }

    /**
     * Every marker click returns false, so this overlay does nothing when a marker is tapped.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setDestinationTip(String destinationTip) {
        this.destinationTip = destinationTip;
    }

    public void setTripInfo(String distance, String minutes) {
        this.tripDistance = distance;
        this.tripMinutes = minutes;
    }

    public void setPoints(AddressInfo2 origin, AddressInfo2 destination) {
        this.origin = origin;
        this.destination = destination;
    }

    public void setDestination(AddressInfo2 destination) {
        this.destination = destination;
    }
}
