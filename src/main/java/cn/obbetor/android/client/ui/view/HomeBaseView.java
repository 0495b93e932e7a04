package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.DataEvent;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.ad.model.AdInfo;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

/**
 * Base of the home screen's business panels (daijia, park, car life): keeps the shared title and tab
 * views and gives no-op hooks for the screen's lifecycle and map events, which each panel overrides.
 */
public class HomeBaseView extends FrameLayout implements HomeMapView.HomeMapCallback,
        HomeDiscoveryAdView.OnAdClickListener {

    protected HomeTitleView titleView;
    protected FTabView tabView;
    protected Context context;
    protected HomeMapView mapView;

    /** The ad block of the home drawer data (DataEvent); null shows no discovery ad. */
    protected AdInfo adInfo;
    private HomeDiscoveryAdView boundAdView;

    public HomeBaseView(Context context) {
        this(context, null);
    }

    public HomeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /** The discovery ad view shows the icon of adInfo and follows its updates. */
    public void bindAdView(HomeDiscoveryAdView adView) {
        boundAdView = adView;
        showAdIcon();
    }

    private void showAdIcon() {
        if (adInfo != null) {
            boundAdView.show(adInfo.imageUrl);
        } else {
            boundAdView.hide();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onHomeDataEvent(DataEvent event) {
        adInfo = event.getData() != null ? event.getData().adInfo : null;
        if (boundAdView != null) {
            showAdIcon();
        }
    }

    /** The discovery ad icon opens the ad's page. */
    @Override
    public void onIconClick() {
        if (adInfo != null) {
            AppGlobals.orderApi.openLink(context, TextUtils.isEmpty(adInfo.actionUrl) ? adInfo.linkUrl : adInfo.actionUrl);
        }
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
