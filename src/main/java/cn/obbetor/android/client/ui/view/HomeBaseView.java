package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

/**
 * Base of the home screen's business panels (daijia, park, car life): keeps the shared title and tab
 * views and gives no-op hooks for the screen's lifecycle and map events, which each panel overrides.
 */
public class HomeBaseView extends FrameLayout implements HomeMapView.HomeMapCallback {

    protected HomeTitleView titleView;
    protected FTabView tabView;
    protected Context context;
    protected HomeMapView mapView;

    public HomeBaseView(Context context) {
        this(context, null);
    }

    public HomeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTitleView(HomeTitleView titleView) {
        this.titleView = titleView;
    }

    public void setTabView(FTabView tabView) {
        this.tabView = tabView;
    }

    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    public void onShow() {
    }

    public void onVisible() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRefresh() {
    }

    public void onCarLifeResume() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void destroy() {
    }

    public void onMapStart() {
    }

    public void onOrderViewStop() {
    }

    public void onMapStatusChangeStart() {
    }

    public void onMapStatusChangeFinish() {
    }

    public void onMapTouch() {
    }

    public void onOrderInfo(AddressInfo2 location) {
    }

    public void onDriverInfo(DriverInfo driverInfo) {
    }

    @Override
    public void onAddressPanelReset() {
    }

    @Override
    public void onAddressChanged(AddressInfo2 address) {
    }

    @Override
    public void onMapStartMoving() {
    }

    @Override
    public void onDriverSelected(DriverInfo item) {
    }
}
