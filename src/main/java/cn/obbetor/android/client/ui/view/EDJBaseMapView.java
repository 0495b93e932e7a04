/*
 * Wraps a Baidu MapView inflated with relocation, region-type and tool views, configures it at
 * zoom 19 with traffic, buildings, rotation and overlooking off, and applies a custom style file.
 * Camera work that needs a live map goes through postRunnable. Those runnables queue in
 * pendingRunnables and run one at a time, 10 ms apart, only while both mapLoaded, set by
 * onMapLoaded, and resumed, set by resumeMap, are true. The host must forward the lifecycle
 * through resumeMap, pauseMap and destroyMap, and pauseMap holds the queue until the next resume.
 * setMapPadding records the paddings that fitBounds subtracts and moves the map's target point and
 * the location mark to the middle of the unpadded area.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.common.events.MapPaddingEvent;
import cn.obbetor.android.client.model.beans.Size;
import cn.obbetor.android.client.module.maps.LocationMarkInfoView;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.util.MapViewUtils;
import cn.obbetor.android.client.util.ThreadUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base view wrapping a Baidu map together with its tool buttons and location mark.
 */
public class EDJBaseMapView extends RelativeLayout implements BaiduMap.OnMapLoadedCallback {


    /**
     * Shared by the delayed posting callback and runPendingRunnables, and guarded by its own
     * monitor; entries run in insertion order.
     */
    private final List<Runnable> pendingRunnables = new ArrayList<>();
    protected Context context;
    protected MapView mapView;
    protected BaiduMap baiduMap;
    protected UiSettings uiSettings;
    protected LocationMarkInfoView locationMarkInfo;
    @ViewMapping(R.id.img_relocation)
    protected ImageView relocationIcon;
    @ViewMapping(R.id.btn_relocation)
    protected View relocationButton;
    @ViewMapping(R.id.pb_relocation)
    protected View relocationProgress;
    @ViewMapping(R.id.btn_region_type)
    protected View regionTypeButton;
    @ViewMapping(R.id.img_region_type)
    protected ImageView regionTypeIcon;
    @ViewMapping(R.id.map_tools)
    protected RelativeLayout mapTools;
    public HomeDiscoveryAdView discoveryAd;
    public View bottomButtons;
    /**
     * Chooses which address source moveToCurrentLocation uses.
     */
    public boolean driverMode;
    public EDJLocationView locationView;
    protected Handler handler = new Handler();
    /**
     * Set once by onMapLoaded; nothing in this class clears it again.
     */
    private boolean mapLoaded = false;
    /**
     * Toggled by resumeMap and pauseMap; while false, queued runnables wait.
     */
    private boolean resumed = false;
    /**
     * Stored in pixels and already include the extra 40dp (top) or 30dp (bottom) added in
     * setMapPadding.
     */
    private int mapPaddingTop;
    private int mapPaddingBottom;

    public EDJBaseMapView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public EDJBaseMapView(Context context, AttributeSet attrs, boolean driverMode) {
        super(context, attrs);
        this.context = context;
        // The annotated fields are assigned directly here with findViewById rather than through
        // view mapping.
        LayoutInflater.from(context).inflate(R.layout.view_edj_mapview, this);
        mapView = (MapView) findViewById(R.id.map_view);
        relocationButton = findViewById(R.id.btn_relocation);
        relocationIcon = (ImageView) findViewById(R.id.img_relocation);
        relocationProgress = findViewById(R.id.pb_relocation);
        regionTypeButton = findViewById(R.id.btn_region_type);
        regionTypeIcon = (ImageView) findViewById(R.id.img_region_type);
        mapTools = (RelativeLayout) findViewById(R.id.map_tools);
        locationMarkInfo = (LocationMarkInfoView) findViewById(R.id.view_location_mark);
        discoveryAd = (HomeDiscoveryAdView) findViewById(R.id.layout_discovery_ad);
        bottomButtons = findViewById(R.id.layout_button_bottom);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        this.driverMode = driverMode;
        // The style path is set before setupMap applies zoom and gestures.
        loadMapStyle();
        setupMap();
        hideOverlays();
        // Only queues the camera move; it runs after the map loads and resumeMap is called.
        moveToCurrentLocation();
        // Checks the same RideApp path that loadMapStyle writes to, but tests only whether the
        // file exists, not its length.
        String destFileDir = FileUtils2.getRootDir(getContext()) + File.separator + "RideApp";
        String customStyleFilePath = destFileDir + File.separator + "custom_map_config.sty";
        File file = new File(customStyleFilePath);
        if (file.exists()) {
            Logger.d("EDJBaseMapView", "config exists", new Object[0]);
            mapView.setMapCustomStyleEnable(true);
        } else {
            Logger.d("EDJBaseMapView", "config not exists", new Object[0]);
        }
    }

    public void setLocationView(EDJLocationView locationView) {
        applyLocationView(locationView, false);
    }

    public BaiduMap getBaiduMap() {
        // Re-fetches the map lazily if the field was never set.
        if (baiduMap == null && mapView != null) {
            baiduMap = mapView.getMap();
        }
        return baiduMap;
    }

    public void setToolsBottomMargin(int bottomMargin) {
        // Keeps the left, top and right margins and replaces only the bottom one; the tools'
        // parent must give RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapTools.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
        mapTools.setLayoutParams(layoutParams);
    }

    /**
     * Later relocation handling uses the external view's controls; the ones inflated from this
     * layout stay in the hierarchy. The overlays are hidden again and a recentre is queued using
     * the new driverMode. setLocationView always passes false.
     */
    public void applyLocationView(EDJLocationView locationView, boolean driverMode) {
        this.locationView = locationView;
        this.driverMode = driverMode;
        relocationButton = locationView.relocationButton;
        relocationIcon = locationView.relocationIcon;
        relocationProgress = locationView.relocationProgress;
        hideOverlays();
        moveToCurrentLocation();
    }

    public void postRunnable(final Runnable runnable) {
        // Adds to the queue after a 10 ms delay and then tries to drain it. The log keeps the part
        // of toString from the last "@", so "Task@1a2b" logs "@1a2b".
        ThreadUtils.postDelayed(() -> {

            synchronized (pendingRunnables) {
                pendingRunnables.add(runnable);
                String log = runnable.toString();
                String result = log.substring(log.lastIndexOf("@"));

                DebugView.log("add runnable= " + result);
            }
            runPendingRunnables();

        }, 10);


    }

    /**
     * Runs at most one runnable per call, while holding the queue lock. If more remain, it
     * schedules itself again 10 ms later through View.postDelayed, so a queue of three needs about
     * 20 ms beyond the first run. When either flag is false nothing runs, and the queue waits for
     * onMapLoaded or resumeMap to call again.
     */
    private synchronized void runPendingRunnables() {
        if (mapLoaded && resumed) {
            synchronized (pendingRunnables) {
                if (pendingRunnables.size() > 0) { // remove first
                    Runnable first = pendingRunnables.get(0);
                    if (first != null) {
                        pendingRunnables.remove(first);
                        String log = first.toString();
                        String result = log.substring(log.lastIndexOf("@"));

                        DebugView.log("rm runnable= " + result);
                        first.run();
                    }
                }
            }

            if (pendingRunnables.size() > 0) { // run the next one after 10ms
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runPendingRunnables();
                    }
                }, 10);
            }

        }
    }

    public int getMapPaddingTop() {
        return mapPaddingTop;
    }

    public int getMapPaddingBottom() {
        return mapPaddingBottom;
    }

    public void setLocationMarkTop(int top) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationMarkInfo.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Sets only the top margin and zeroes the left, right and bottom margins; WRAP_CONTENT
        // params are created when none exist.
        layoutParams.setMargins(0, top, 0, 0);
        locationMarkInfo.setLayoutParams(layoutParams);
    }

    public MapView getMapView() {
        return mapView;
    }

    public void resetZoom() {
        // Same zoom level 19 that setupMap applies at startup.
        MapStatus mapStatus = new MapStatus.Builder().zoom(19).build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(update);

    }

    public void moveCamera(LatLng center, Boolean zoom, Boolean animated) {
        try {
            // zoom is a boxed Boolean, so null throws on unboxing; the catch prints it and the
            // camera does not move.
            if (zoom) {
                MapViewUtils.zoomToPoint(mapView, center, animated);
            } else {
                MapViewUtils.moveToPoint(mapView, center, animated);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void fitBounds(List<LatLng> route, LatLng zoomBoundsCenter, Boolean animated) {
        // The height passed excludes both paddings. For example, height 2000 with paddings 200 and
        // 300 fits the route into 1500 px.
        MapViewUtils.zoomToFitRoute(mapView, route, zoomBoundsCenter, new Size(getWidth(),
                getHeight() - getMapPaddingTop() - getMapPaddingBottom()), animated);
    }

    public void requestMapCenter(Integer priceAmt) {

        // Skips the call while a price request is in flight. start() runs before the network
        // check, and without a network a MapPaddingEvent carrying priceAmt is posted instead of a
        // request.
        if (AppGlobals.priceApi.isRequesting()) {
            return;
        }

        try {
            AppGlobals.priceApi.start();
            if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                AppGlobals.adEventBus.post(new MapPaddingEvent(priceAmt));
                return;
            }
            AppGlobals.priceApi.request(priceAmt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMapPadding(final int top, final int bottom) {
        Logger.create("setMapPadding").debug("setMapPadding--top" + top + "--bottom" + bottom, new Object[0]);
        // top and bottom are pixel insets; the stored values add 40dp and 30dp on top of them.
        mapPaddingTop = DensityUtil.dp2px(context, 40) + top;
        mapPaddingBottom = DensityUtil.dp2px(context, 30) + bottom;
        // Finds the vertical middle of the free area. With a measured height of 2000, top 200 and
        // bottom 400: (2000-200-400)/2+200 = 900. The x value is half the screen width, not half
        // the view width. Before measurement the height is 0, so the values go negative.
        int paddingHeight = (getMeasuredHeight() - top - bottom) / 2 + top;

        Point padding = new Point(AppUtil.getScreenWidth(context) / 2, paddingHeight);

        MapStatus mapStatus = new MapStatus.Builder().targetScreen(padding).build();
        MapStatusUpdate drawablePaddingUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(drawablePaddingUpdate);

        // The mark's top margin becomes top + locationMarkTop, which is the target y minus 88dp.
        // In the example above that is 900 px - 88dp, placing the mark's top 88dp above the map's
        // target point.
        int locationMarkTop = (getMeasuredHeight() - top - bottom) / 2 - DensityUtil.dp2px(context, 88);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationMarkInfo.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.setMargins(0, top + locationMarkTop, 0, 0);
        locationMarkInfo.setLayoutParams(layoutParams);
    }


    /**
     * Copies the bundled asset when the style file is missing or 10 bytes or less, and treats such
     * tiny files as unusable. Copy failures are printed and ignored. The re-check afterwards
     * decides whether the style path is set.
     */
    public void loadMapStyle() {            //自定义风格

        File customStyleFile = new File(FileUtils2.getRootDir(BaseApplication.getGlobalContext()) + File.separator + "RideApp", "custom_map_config.sty");
        if (!customStyleFile.exists() || customStyleFile.length() <= 10) {
            try {
                FileUtils2.saveFile(BaseApplication.getGlobalContext(), "custom_map_config.sty", BaseApplication.getGlobalContext().getAssets().open("custom_map_config.sty"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (customStyleFile.exists() && customStyleFile.length() > 10) {
            mapView.setMapCustomStylePath(customStyleFile.getAbsolutePath());
        }

    }

    public void destroyMap() {
        mapView.onDestroy();
    }

    public void pauseMap() {
        // Clearing resumed stops the queue from draining until the next resumeMap.
        mapView.onPause();
        resumed = false;
    }

    public void resumeMap() {
        mapView.onResume();
        resumed = true;
        // Resuming can be the last condition the queue was waiting for, so it tries to drain here.
        runPendingRunnables();
    }


    public void hideLocationMark() {
        locationMarkInfo.setVisibility(GONE);
    }

    public void alignToolsLeft() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapTools.getLayoutParams();
        // Passing 0 removes the opposite rule, so the tools are never anchored to both sides;
        // alignToolsRight mirrors this.
        params.addRule(ALIGN_PARENT_RIGHT, 0);
        params.addRule(ALIGN_PARENT_LEFT);
        mapTools.setLayoutParams(params);
    }

    public void alignToolsRight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapTools.getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, 0);
        params.addRule(ALIGN_PARENT_RIGHT);
        mapTools.setLayoutParams(params);
    }

    /**
     * Hide the region type button, the location mark and the discovery ad.
     */
    public void hideOverlays() {
        regionTypeButton.setVisibility(GONE);
        locationMarkInfo.setVisibility(GONE);
        discoveryAd.setVisibility(GONE);
    }

    /**
     * Move map center to current position.
     */
    public void moveToCurrentLocation() {
        AddressInfo2 addressInfo = null;
        // In driver mode only the price API's location address is used. Otherwise the current
        // address is tried first, then the preferred address from LocationManager2. With no
        // address, nothing is queued.
        if (driverMode) {
            addressInfo = AppGlobals.priceApi.getLocationAddress();
        } else {
            addressInfo = AppGlobals.priceApi.getCurrentAddress();
            if (addressInfo == null) {
                addressInfo = LocationManager2.getInstance().getPreferredAddress();
            }

        }
        LatLng center = addressInfo != null ? addressInfo.toLatLng() : null;
        if (center != null) {
            // Queued rather than run directly, so the move waits until the map is loaded and
            // resumed.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    MapViewUtils.moveToPoint(mapView, center, true);
                }
            });

        }
    }

    protected void setupMap() {
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        // Only the child at index 1 is checked, and it is hidden only if it is an ImageView or
        // ZoomControls.
        View child = mapView.getChildAt(1);
        if (child instanceof ImageView || child instanceof ZoomControls) {
            child.setVisibility(View.GONE);
        }
        baiduMap.setTrafficEnabled(false);
        baiduMap.setBuildingsEnabled(false);
        // Registers onMapLoaded, which sets mapLoaded and starts draining the queue.
        baiduMap.setOnMapLoadedCallback(this);
        MapStatus mapStatus = new MapStatus.Builder().zoom(19).build();
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(update);

        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        baiduMap.setMyLocationEnabled(true);
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    @Override
    public void onMapLoaded() {
        // One of the two conditions that let queued runnables run; draining starts here if
        // resumeMap has already been called.
        mapLoaded = true;
        runPendingRunnables();
    }

    public void showLocationMark() {
        locationMarkInfo.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only toggles zoom and scroll gestures and the location view's visibility.
        // super.setEnabled is not called, so the View's own enabled state stays as it was.
        uiSettings.setZoomGesturesEnabled(enabled);
        uiSettings.setScrollGesturesEnabled(enabled);
        if (locationView != null) {
            locationView.setVisibility(enabled ? VISIBLE : GONE);
        }

    }
}
