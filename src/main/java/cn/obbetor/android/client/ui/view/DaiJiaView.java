/*
 * Home page for placing an order, built from a mapped layout into a paged scroll view with two
 * pages: a content page holding the order form, location view, tabs and discovery ad, and a drawer
 * page. The constructor registers on the ad event bus, builds both pages and hooks tab selection;
 * destroy unregisters. Map callbacks, location changes and tab selections are forwarded to the
 * order view in contentView. setMapView must be called before refreshOrder, onLocateClick or
 * updateMapPadding, which use the inherited mapView, and titleView and tabView feed the map
 * padding. Bus events and the discovery icon switch pages.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.feature.home.event.DrawerEvent;
import cn.obbetor.android.client.feature.home.event.PageEvent;
import cn.obbetor.android.client.core.event.ShowLoadingEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

/**
 * 代驾页面
 */
@ViewMapping(R.layout.view_daijia)
public class DaiJiaView extends HomeBaseView implements
        HomeDiscoveryAdView.OnAdClickListener,
        EDJLocationView.LocationChangeListener,
        SubmitHomeTabView.TabSelectListener,
        HomeMapView.HomeMapCallback {

    public DaijiaContentView contentView;
    public DrawerView drawerView;

    @ViewMapping(R.id.definedview)
    public DefinedScrollView scrollView;

    private LinearLayout container;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Number of pages buildViews creates; page 0 is the content and page 1 the drawer, matching
     * the scrollToPage indexes used below.
     */
    private int columnCount = 2;
    private float downX, downY, moveX, moveY;


    public DaiJiaView(@NonNull Context context) {
        this(context, null);
    }

    public DaiJiaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AppGlobals.adEventBus.register(this);
        init();
        registerTabListener();
    }

    /**
     * Each page goes into its own LinearLayout added to scrollView in page order, and both use the
     * one shared layoutParams instance.
     */
    private void buildViews() {
        columnCount = 2;
        Logger.d("DaijiaView", "ScreenWidth:" + AppUtil.getScreenWidth(context), new Object[0]);
        int screenW = AppUtil.getScreenWidth(context);
        boolean largeMode = false;
        // Screens wider than 1500 px get pages 16 dp narrower than the screen, e.g. 1600 px at
        // density 2 gives 1568 px, with 24 dp left padding and 8 dp right padding inside; narrower
        // screens fill the parent with 8 dp on both inner sides.
        if (screenW > 1500) {
            largeMode = true;
            layoutParams = new LinearLayout.LayoutParams(screenW - DensityUtil.dp2px(context, 16.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            largeMode = false;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        for (int i = 0; i < columnCount; i++) {
            switch (i) {
                case 0:
                    //CONTENT
                    contentView = new DaijiaContentView(context);

                    if (largeMode) {
                        contentView.setPadding(DensityUtil.dp2px(context, 24.0F), 0, 0, 0);
                        contentView.daijiaContentLayout.setPadding(0, 0, DensityUtil.dp2px(context, 8.0F), 0);
                    } else {
                        contentView.setPadding(0, 0, 0, 0);
                        contentView.daijiaContentLayout.setPadding(DensityUtil.dp2px(context, 8.0F), 0, DensityUtil.dp2px(context, 8.0F), 0);
                    }
                    container = new LinearLayout(context);
                    container.addView(contentView, layoutParams);
                    scrollView.addView(container);
                    break;
                case 1:
                    drawerView  = new DrawerView(context);
                    if (largeMode) {
                        drawerView.setPadding(DensityUtil.dp2px(context, 24.0F), 0, 0, 0);
                        drawerView.recyclerView.setPadding(0, 0, DensityUtil.dp2px(context, 8.0F), 0);
                    } else {
                        drawerView.setPadding(0, 0, 0, 0);
                        drawerView.recyclerView.setPadding(DensityUtil.dp2px(context, 8.0F), 0, DensityUtil.dp2px(context, 8.0F), 0);
                    }
                    container = new LinearLayout(context);
                    container.addView(drawerView, layoutParams);
                    scrollView.addView(container);
                    break;
            }
        }
        scrollView.setScrollListener(new DefinedScrollView.ScrollListener() {
            @Override
            public void onScrolled(int dy) {
                // An offset of 0 posts DrawerEvent(false); any other offset sets the static
                // scrolledDown flag on DrawerView and posts DrawerEvent(true).
                if (dy == 0) {
                    AppGlobals.adEventBus.post(new DrawerEvent(false));
                } else {
                    DrawerView.scrolledDown = true;
                    AppGlobals.adEventBus.post(new DrawerEvent(true));
                }
            }
        });
    }

    @Override
    public void onLocateClick() {
        if (AppUtil.isFastClick()) {
            return;
        }
        SubmitOrderConfig.SubmitOrderConfigItem currentItem = contentView.daiJiaOrderView.getCurrentItem();
        boolean commonOrder = isCommonOrder(currentItem);
        if (!commonOrder) {
            mapView.setLocationView(contentView.locationView);
        }
        mapView.setCommonOrder(commonOrder);

        String source = currentItem == null ? "" : currentItem.source;
        String bookingType = currentItem == null ? "" : currentItem.bookingType;
        String favour = contentView.daiJiaOrderView.hasFavour() ? "1" : "0";
        // The click is reported as a long-distance order if nearby info says so, then as a special
        // order with a fixed code, and otherwise with the current item's source and booking type,
        // which are empty when there is no item.
        if (AppGlobals.locationApi.getNearbyInfo() != null && AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
            EventReporter.reportSelectValue("0", OrderType.Remote.getCode(), EventPage.Location.getValue(), EventAction.Click.getValue(), favour);
        } else if (contentView.daiJiaOrderView.isSpecialOrder()) {
            EventReporter.reportSelectValue("0", "01014", EventPage.Location.getValue(), EventAction.Click.getValue(), favour);
        } else {
            EventReporter.reportSelectValue(source, bookingType, EventPage.Location.getValue(), EventAction.Click.getValue(), favour);
        }
    }

    @Override
    public void onMapStatusChangeStart() {
        contentView.daiJiaOrderView.onMapStatusChangeStart();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPageEvent(PageEvent event) {
        // A PageEvent always returns to the content page.
        if (scrollView != null) scrollView.scrollToPage(0);
    }

    private HomeDiscoveryAdView adView;

    /**
     * Also makes this view the ad's click listener, so onIconClick is called for it.
     */
    public void setAdView(HomeDiscoveryAdView adView) {
        this.adView = adView;
        adView.setListener(this);
    }

    @Override
    public void onIconClick() {
        // The discovery icon opens the drawer page.
        if (scrollView != null) scrollView.scrollToPage(1);
    }

    public void setBottomVisible(boolean visible) {
        setDiscoveryVisible(visible);
        // The ad is shown only when visible is true and an ad view was set; the tab row follows
        // visible through setDiscoveryVisible either way.
        if (visible && adView != null) {
            contentView.discoveryAdView.setVisibility(View.VISIBLE);
        } else {
            contentView.discoveryAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapStatusChangeFinish() {
        contentView.daiJiaOrderView.onMapStatusChangeFinish();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (contentView != null) {
            // Releases the content page before unregistering from the bus.
            contentView.release();
        }
        AppGlobals.adEventBus.unregister(this);
    }

    public void registerTabListener() {
        // Runs in the constructor after init, because contentView exists only after buildViews.
        contentView.submitTabLayout.getTabLayout().setTabSelectListener((SubmitHomeTabView.TabSelectListener) this);
    }

    public DaiJiaOrderView getOrderView() {
        return contentView.daiJiaOrderView;
    }

    public int getContentHeight() {
        // Needs both titleView and tabView to have been set by the host.
        return titleView.getHeight() + tabView.getHeight();
    }

    public void init() {
        // Inflates and binds the mapped layout first, because buildViews adds pages to scrollView,
        // which that mapping fills in.
        addView(ViewMapUtil.map(this));
        buildViews();
        setAdView(contentView.discoveryAdView);
        contentView.locationView.setLocationChangeListener(this);
    }

    /**
     * Re-attaches this view as map and location listener, refreshes the order form and fills its
     * start address from the current address. It then reports the destination button exposure and
     * resets map padding and camera.
     */
    public void refreshOrder() {
        mapView.setListener(this);
        contentView.locationView.setLocationChangeListener(this);
        contentView.daiJiaOrderView.refreshView();
        if (contentView.daiJiaOrderView.getStartAddressView() != null){
          // An empty start address is filled only when the current address is of type 3 or 2;
          // otherwise the current address, which may be null, is passed to setSelectedAddress.
          if (contentView.daiJiaOrderView.getStartAddressView().getAddress() == null){
              AddressInfo2 info = AppGlobals.priceApi.getCurrentAddress();
              if (info != null){
                  if (info.type == 3 || info.type == 2){
                      contentView.daiJiaOrderView.getStartAddressView().setAddress(info);
                  }
              }
          }else {
              AddressInfo2 info = AppGlobals.priceApi.getCurrentAddress();
              contentView.daiJiaOrderView.setSelectedAddress(info);
          }
        }else {
            AddressInfo2 info = AppGlobals.priceApi.getCurrentAddress();
            contentView.daiJiaOrderView.setSelectedAddress(info);
        }

        // 目的地按钮曝光统计
        if (contentView.daiJiaOrderView.getCurrentItem() != null
                && contentView.daiJiaOrderView.getCurrentItem().isHomeItem()
                && contentView.daiJiaOrderView.getEndAddressView() != null
                && contentView.daiJiaOrderView.getEndAddressView().getEndAddressView() != null
                && contentView.daiJiaOrderView.getEndAddressView().getEndAddressView().getSuggestView() != null
                && contentView.daiJiaOrderView.getEndAddressView().getEndAddressView().getSuggestView().getVisibility() == View.VISIBLE) {
            EventReporter.report(EventPage.DestButton.getValue(), EventAction.Visit.getValue());
        }

        // Padding and camera are set 150 ms later on a Handler bound to the current thread's
        // looper; top padding is the title plus tab height and bottom padding the order view
        // status.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int bottom = contentView.daiJiaOrderView.getStatus();
                mapView.setMapPadding(getContentHeight(), bottom);
                mapView.refreshCamera();
            }
        }, 150);
    }

    public void updateMapPadding() {
        if (mapView != null) {
            // Top padding here starts from the order view's navigation height, not the title
            // height used by refreshOrder, and adds the tab height only when a tab view is set.
            int top = contentView.daiJiaOrderView.getNaviHeightPx();
            int bottom = contentView.daiJiaOrderView.getStatus();
            if (tabView != null) {
                top += tabView.getHeight();
            }
            mapView.setMapPadding(top, bottom);
        }
    }

    @Override
    public void onMapTouch() {
        contentView.daiJiaOrderView.onMapTouch();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(ShowLoadingEvent e) {
        // A ShowLoadingEvent also returns to the content page; unlike onPageEvent it does not
        // check scrollView for null.
        scrollView.scrollToPage(0);
    }

    public void setDiscoveryVisible(boolean visible) {
        contentView.submitTabLayout.setTabVisible(visible);
    }

    public interface DriverInfoListener {
        public void onDriverInfo(DriverInfo info);
    }

    private DriverInfoListener listener;

    public void setListener(DriverInfoListener listener) {
        this.listener = listener;
    }


    /**
     * True only for an enabled item with a non-empty action URL whose parsed page id is the home
     * common order or the call-a-driver-for-someone-else page; null gives false.
     */
    private boolean isCommonOrder(SubmitOrderConfig.SubmitOrderConfigItem currentItem) {
        if (currentItem == null) {
            return false;
        }
        int id = PageRoute.parseIdFromUrl(currentItem.actionUrl);
        return currentItem.enable && !TextUtils.isEmpty(currentItem.actionUrl) && (id == PageRoute.HomeCommonOrder.getCode() || id == PageRoute.CallDriverForOther.getCode());
    }

    public void setMapView(HomeMapView mapView) {
        // Binds the map to the content page's location view and hands it to the order view, so
        // later locate and padding calls have a map to work on.
        this.mapView = mapView;
        this.mapView.setLocationView(contentView.locationView);
        this.mapView.setListener(this);
        contentView.daiJiaOrderView.setMapView(mapView);
    }

    @Override
    public void onAddressChanged(AddressInfo2 info) {
        contentView.daiJiaOrderView.setSelectedAddress(info);
    }

    @Override
    public void setTitleView(HomeTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void setTabView(FTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onTabSelected(int currentPosition, SubmitOrderConfig.SubmitOrderConfigItem currentItem, boolean isFromSwitchOperatio) {
        contentView.daiJiaOrderView.selectItem(currentItem, isFromSwitchOperatio);
        // Female order items with user info whose identity is not loaded yet trigger a user info
        // reload with no callback.
        if ((currentItem.isFemaleAppointment() || currentItem.isFemaleOneKey())
                && UserSession.getUserInfo() != null && !UserSession.getUserInfo().isIdentityLoaded()) {
            UserSession.refreshUserInfo((ResultCallback2) null);
        }
        currentItem.isHomeItem();
    }

    @Override
    public void onDriverSelected(DriverInfo info) {
        // Forwards only when a listener was set; otherwise the selection is dropped.
        if (listener != null) {
            listener.onDriverInfo(info);
        }
    }
}
