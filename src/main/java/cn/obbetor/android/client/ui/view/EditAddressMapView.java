/*
 * The picker's state overlay is inflated over the inherited map and toggled by startLocating,
 * stopLocating, showReady and onLoadFailed. poiSearch and geoCoder are created in setupMap, both
 * with this view as their result listener, and are released in destroyMap; searching or destroying
 * before setupMap has run dereferences null. Requests are sent asynchronously, and the results
 * come back through the On…ResultListener methods. Offline requests, empty results and successful
 * results all end in a MapCallback method, except when a null point is given or an exception is
 * thrown.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.MapViewUtils;


import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Map for picking an address. Every finished camera move reverse-geocodes the map centre, and
 * keyword search runs within a city. Both result types are converted to AddressInfo2 and delivered
 * through MapCallback.
 */
public class EditAddressMapView extends EDJBaseMapView implements View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMyLocationClickListener, OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener {

    /**
     * May be null; every delivery checks it first, so results are then dropped.
     */
    private MapCallback callback;
    private PoiSearch poiSearch;
    private GeoCoder geoCoder;
    private View markerView;
    private View loadingLayout;
    private View tipLayout;
    private View errorLayout;

    public EditAddressMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the marker, loading, tip and error overlays on top of the map that the base class
        // provides.
        LayoutInflater.from(context).inflate(R.layout.view_edit_address_map_state, this);
        markerView = findViewById(R.id.edit_map_marker);
        loadingLayout = findViewById(R.id.edit_map_loading);
        tipLayout = findViewById(R.id.edit_map_tip);
        errorLayout = findViewById(R.id.edit_map_error);
        relocationButton.setOnClickListener(this);
    }

    @Override
    public void resumeMap() {
        super.resumeMap();
    }

    @Override
    public void pauseMap() {
        super.pauseMap();
    }

    @Override
    public void destroyMap() {
        // The search objects are destroyed without a null check, so setupMap must have run first.
        super.destroyMap();
        poiSearch.destroy();
        geoCoder.destroy();
    }

    /**
     * Only hides the loading overlay.
     */
    public void onStop() {
        stopLocating();
    }

    /** Locates the user; the answer comes back as a LocationEvent with this reason code. */
    public void startLocating(int reason) {
        loadingLayout.setVisibility(View.VISIBLE);
        requestMapCenter(reason);
    }

    public void stopLocating() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Returns null when the map has no status yet.
     */
    public LatLng getCenterLatLng() {
        MapStatus status = baiduMap.getMapStatus();
        return status != null ? status.target : null;
    }

    public void setCallback(MapCallback callback) {
        this.callback = callback;
    }

    public void showMyLocation(LatLng currentLatLng) {

        // Fallback position: the location address stored on AppGlobals.priceApi, if there is one.
        LatLng location = AppGlobals.priceApi.getLocationAddress() == null ? null
                : AppGlobals.priceApi.getLocationAddress().toLatLng();

        if (currentLatLng == null) {
            currentLatLng = location;
        }

        // Nothing is drawn when both positions are null or the my-location layer is off.
        if (currentLatLng != null && baiduMap.isMyLocationEnabled()) {
            MyLocationData data = new MyLocationData.Builder().latitude(currentLatLng.latitude)
                    .longitude(currentLatLng.longitude).build();
            baiduMap.setMyLocationData(data);
        }
    }

    public void clearMyLocation() {
        baiduMap.setMyLocationData(null);
    }

    public void searchPoi(String cityName, String searchText, Integer page) {

        // Offline, no request is sent: the user gets the network tip and the callback gets
        // onSearchEmpty, the same as for no results. searchText must not be null because it is
        // trimmed.
        if (AppUtil.isNetworkAvailable(context)) {
            PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
            citySearchOption.city(cityName).keyword(searchText.trim()).pageNum(page);
            poiSearch.searchInCity(citySearchOption);
        }
        else {
            DialogUtils.showNetworkErrorTip(context);

            if (callback != null) {
                callback.onSearchEmpty();
            }

        }

    }

    public void reverseGeocode(LatLng point) {
        // A null point is ignored without any callback.
        if (point != null) {
            try {
                if (AppUtil.isNetworkAvailable(context)) {
                    ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                    option.location(point);
                    geoCoder.reverseGeoCode(option);

                }
                else {
                    DialogUtils.showNetworkErrorTip(context);
                    if (callback != null) {
                        callback.onSearchEmpty();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void setupMap() {
        super.setupMap();
        // NORMAL mode with direction display off and no custom marker, so the map's default
        // location icon is used.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                false, null));
        baiduMap.setOnMyLocationClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // Restores the last saved centre and zoom; the finished animation then reverse-geocodes
        // that centre through onMapStatusChangeFinish.
        if (MapViewUtils.hasLastMapScaleLevel()) {
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(MapViewUtils.getLastMapCenter(),
                    MapViewUtils.getLastMapScaleLevel());
            baiduMap.animateMapStatus(mapStatus);
        }

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

    }

    /**
     * Ready state: map and relocation button active, centre marker visible, every overlay hidden.
     */
    public void showReady() {
        mapView.setEnabled(true);
        relocationButton.setEnabled(true);
        relocationButton.setVisibility(View.VISIBLE);
        markerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void onLoadFailed(Integer message) {
        // message is a string resource id, and errorLayout must be a TextView for this cast; null
        // keeps the previous text. The loading and tip layers are left as they are.
        if (message != null) {
            ((TextView) errorLayout).setText(message);
        }

        relocationButton.setEnabled(false);
        markerView.setVisibility(View.GONE);

        errorLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // markerView is assigned only after the super constructor returns; the check skips
        // showReady while it is still null.
        if (markerView != null) {
            showReady();
        }
        // Passing null makes showMyLocation use the stored location address.
        showMyLocation((LatLng) null);

        if (this.callback != null) {
            callback.onMapReady();
        }
    }

    @Override
    public boolean onMyLocationClick() {
        // Returning false leaves the click unhandled here.
        return false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result or an empty POI list goes to onReverseEmpty.
        if ((reverseGeoCodeResult != null) && (reverseGeoCodeResult.getPoiList() != null)
                && (reverseGeoCodeResult.getPoiList().size() != 0)) {
            try {
                List<AddressInfo2> adrlist = new ArrayList<AddressInfo2>();
                for (int i = 0; i < reverseGeoCodeResult.getPoiList().size(); i++) {
                    PoiInfo info = reverseGeoCodeResult.getPoiList().get(i);
                    // Only POIs with both a name and an address are kept; if none pass,
                    // onReverseResult gets an empty list rather than onReverseEmpty.
                    if ((!TextUtils.isEmpty(info.address)) && (!TextUtils.isEmpty(info.name))) {

                        AddressInfo2 adr = new AddressInfo2();
                        // A null type adds no suffix and is stored as POINT below; a null city
                        // becomes "".
                        adr.name = (info.name
                                + (info.type != null ? adr.getTypeSuffix(info.type) : ""));
                        adr.cityName = (info.city != null ? info.city : "");
                        adr.address = info.address;
                        // Without a location, latitude and longitude keep the AddressInfo2
                        // defaults.
                        if (info.location != null) {
                            adr.latitude = info.location.latitude;
                            adr.longitude = info.location.longitude;
                        }
                        adr.type = (info.type != null ? info.type : PoiInfo.POITYPE.POINT).getInt();
                        adr.uid = info.uid;
                        adrlist.add(adr);
                    }
                }
                if (callback != null) {
                    callback.onReverseResult(adrlist);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            if (callback != null) {
                callback.onReverseEmpty();
            }

        }

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if ((poiResult != null) && (poiResult.getAllPoi() != null) && (poiResult.getAllPoi().size() != 0)) {
            try {
                List<AddressInfo2> adrlist = new ArrayList<AddressInfo2>();
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfo info = poiResult.getAllPoi().get(i);

                    // Types rejected by AddressInfo2.isIgnoredType are dropped. Unlike the reverse
                    // path, name, city and type are copied without null fallbacks.
                    if (!AddressInfo2.isExcludedType(info.type)) {
                        AddressInfo2 adr = new AddressInfo2();
                        adr.name = (info.name + adr.getTypeSuffix(info.type));
                        adr.cityName = info.city;
                        adr.address = info.address;
                        if (info.location != null) {
                            adr.latitude = info.location.latitude;
                            adr.longitude = info.location.longitude;
                        }
                        adr.type = (info.type != null ? info.type : PoiInfo.POITYPE.POINT).getInt();
                        adr.uid = info.uid;
                        adrlist.add(adr);
                    }
                }
                if (callback != null) {
                    // records left after the current page
                    int totalrecordnum = poiResult.getTotalPoiNum() - poiResult.getCurrentPageNum() * 10
                            - poiResult.getCurrentPageCapacity();
                    callback.onPoiResult(adrlist, poiResult.getCurrentPageNum(), poiResult.getTotalPageNum(),
                            totalrecordnum);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // An empty or missing result list gives the same callback as an offline search.
            if (callback != null) {
                callback.onSearchEmpty();
            }

        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapstatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapstatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapstatus) {
        // Runs after every finished camera move, whether dragged by the user or animated in code,
        // so each settled centre is reverse-geocoded.
        reverseGeocode(mapstatus.target);
    }

    /**
     * onPoiResult receives the converted list, the current page, the total page count and the
     * records left after this page, as worked out in onGetPoiResult.
     */
    public interface MapCallback {
        void onReverseResult(List<AddressInfo2> paramList);

        void onPoiResult(List<AddressInfo2> paramList, Integer paramInteger1, Integer paramInteger2,
                         Integer paramInteger3);

        void onMapReady();

        void onSearchEmpty();

        void onReverseEmpty();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_relocation:
                // The relocation button starts locating again, passing 2 as the reason code.
                startLocating(2);
                break;
            default:
                break;
        }
    }

}
