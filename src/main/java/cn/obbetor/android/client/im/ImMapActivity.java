/*
 * Shows one location, given in the intent as latitude, longitude, title and detailAddress, as a
 * marker on a Baidu map and offers navigation to it. onCreate binds the mapped views, sets a
 * translucent light status bar, hooks the click and location listeners, offsets the location mark,
 * and then reads the extras and places the marker. The confirm button passes the same coordinates
 * and title to a navigation chooser. The locate button hands the location view to the map and
 * triggers its locate handling. onResume, onPause and onDestroy forward the map's lifecycle.
 */
package cn.obbetor.android.client.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.MapViewUtils;
import cn.obbetor.android.client.util.StatusBarUtils;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

@ViewMapping(R.layout.activity_im_map)
public class ImMapActivity extends BaseActivity implements HomeMapView.HomeMapCallback,
        EDJLocationView.LocationChangeListener {

    @ViewMapping(R.id.loc_mapview)
    public HomeMapView mapView;

    @ViewMapping(R.id.loc_view_location)
    public EDJLocationView locationView;

    @ViewMapping(R.id.id_loc_offset_view)
    public RelativeLayout locationOffsetView;

    @ViewMapping(R.id.township)
    public TextView townshipView;

    @ViewMapping(R.id.address)
    public TextView addressView;

    @ViewMapping(R.id.button)
    public ImageView confirmButton;

    @ViewMapping(R.id.back_btn)
    public ImageView backButton;

    /**
     * Defaults to 0 when the extra is missing, so the marker is then placed at 0,0.
     */
    private double latitude;

    private double longitude;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The annotated view fields are bound only by this call, so every later line in onCreate
        // depends on it.
        addContentView(ViewMapUtil.map(this));
        hideNavBar();
        StatusBarUtils.setTranslucentForOffsetView(this, 0, locationOffsetView);
        StatusBarUtils.setLightMode(this);
        locationView.setLocationChangeListener((EDJLocationView.LocationChangeListener) this);
        mapView.hideMarker();
        mapView.setListener(this);
        // Both buttons route to onClick below, which runs BaseActivity's handler first and then
        // switches on the view id.
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        adjustMapPadding();

        if (getIntent() != null) {
            latitude = getIntent().getDoubleExtra("latitude", 0);
            longitude = getIntent().getDoubleExtra("longitude", 0);
            title = getIntent().getStringExtra("title");
            String detailAddress = getIntent().getStringExtra("detailAddress");
            addressView.setText(detailAddress);
            townshipView.setText(title);
            showMarker(latitude, longitude);
        }
    }

    private void showMarker(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions startOption = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_start)).zIndex(0);
        mapView.getBaiduMap().addOverlay(startOption);
        // The camera move is queued through postRunnable instead of run inline, and it centers on
        // the same coordinates as the marker.
        mapView.postRunnable(new Runnable() {
            @Override
            public void run() {
                mapView.moveCamera(new LatLng(latitude, longitude), false, true);
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Navigation receives exactly the values that placed the marker. The name is null if
            // the title extra was absent.
            case R.id.button:
                Point point = new Point();
				point.lat = latitude;
                point.lng = longitude;
                point.name = title;
                MapViewUtils.showNavigationChooser(this, point);
                break;
            case R.id.back_btn:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.destroyMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.pauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.resumeMap();
    }

    /**
     * The map and address callbacks are left empty because this screen reacts only to locate
     * clicks.
     */
    @Override
    public void onAddressPanelReset() {

    }

    @Override
    public void onMapStartMoving() {

    }


    @Override
    public void onLocateClick() {
        // Repeated fast taps are ignored.
        if (AppUtil.isFastClick()) {
            return;
        }
        mapView.setLocationView(this.locationView);
        mapView.handleLocateChange(false);
    }

    public void adjustMapPadding() {
        // Places the location mark halfway down the height left after a 220dp panel, the status
        // bar and a 75dp bar. For example, a 2000px screen at density 3 with a 75px status bar
        // gives (2000-660-75-225)/2 = 520.
        if (mapView != null) {
            // 地图中心点的 y 值偏移
            int centerPointY = (AppUtil.getScreenHeight((Context) this) - DensityUtil.dp2px(this, 220.0F)
                    - StatusBarUtils.getStatusBarHeight(this)
                    - DensityUtil.dp2px(this, 75.0F)) / 2;
            mapView.setLocationMarkTop(centerPointY);
        }
    }

    @Override
    public void onDriverSelected(DriverInfo driverInfo) {

    }

    @Override
    public void onAddressChanged(AddressInfo2 location) {

    }

}
