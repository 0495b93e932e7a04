/*
 * Home panel for car-life ordering: it holds a pager of order items, an order view, an ad view and
 * a location view, and drives a map view supplied through setMapView. onShow wires listeners,
 * picks the current order item and sizes the order view. Selecting a pager item switches the order
 * view and sets which overlays show and the map padding. The map, title and tab views must be set
 * before onShow, since the padding comes from their heights. The view registers on
 * AppGlobals.adEventBus in the constructor and unregisters in onDetach.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.CarLifeApi;

import cn.obbetor.android.client.core.event.ConfigLoadedEvent;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.carlife.ui.CarlifeOrderView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeCarLifePager;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;

import java.util.List;

public class CarLifeView extends HomeBaseView implements HomeCarLifePager.OnCarLifeItemClickListener, HomeMapView.HomeMapCallback,
        EDJLocationView.LocationChangeListener
{

    public CarLifeView(@NonNull Context context)
    {
        this(context, null);
    }

    private HomeCarLifePager pager;
    private CarlifeOrderView orderView;
    private EDJLocationView locationView;
    private HomeDiscoveryAdView adView;
    private SubmitOrderConfig.SubmitOrderConfigItem orderItem;

    public CarLifeView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        AppGlobals.adEventBus.register(this);
        initViews();
    }

    public void setMapView(HomeMapView mapView)
    {
        this.mapView = mapView;
        // initViews runs in the constructor, so orderView is non-null by the time this is called.
        orderView.setMapView(mapView);
    }

    @Override
    public void setTitleView(HomeTitleView titleView)
    {
        this.titleView = titleView;
    }

    public void setCarLifeConfig(AddressInfo2 addressInfo)
    {
        orderView.setOrderInfo(addressInfo);
    }

    @Override
    public void setTabView(FTabView tabView)
    {
        this.tabView = tabView;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigChanged(ConfigLoadedEvent event)
    {
        applyCarLifeConfig();
    }

    private void applyCarLifeConfig()
    {
        AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
        // Fetching needs a city id. Without a preferred address or its city id, nothing is
        // requested, and onShow asks again.
        AppState.needCarLifeConfig = addressInfo == null || TextUtils.isEmpty(addressInfo.cityId);
        if(addressInfo != null && !TextUtils.isEmpty(addressInfo.cityId))
        {
            ShouqiApi.fetchGroupsAndStore(addressInfo.cityId);
        }
    }

    @Override
    public void onItemClick(SubmitOrderConfig.SubmitOrderConfigItem configItem)
    {
        // Non-anycall items hide the location and ad views and give the order view all the height
        // below the pager, e.g. 1500 - 200 = 1300 px. Anycall items put the map in car-life mode,
        // show the location view, and show the ad only if adInfo is set. They then set the map
        // padding 500 ms later from the header heights and the order view's content height at that
        // moment.
        orderItem = configItem;
        if(!configItem.isSQAnycallOrder())
        {
            locationView.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            orderView.setHeight(getHeight() - pager.getHeight());
        }
        else
        {
            mapView.enterCarLife(true);
            locationView.setVisibility(View.VISIBLE);
            if(adInfo != null)
                adView.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    int contentHeight = orderView.getContentHeight();
                    mapView.setMapPadding(getTotalHeight(), contentHeight);
                }
            }, 500);
        }
        orderView.switchOrder(configItem, false);
    }

    public int getTotalHeight()
    {
        // Gives the header height above the map content, e.g. title 120 + tab 100 + pager 200 =
        // 420 px. titleView and tabView must already be set, or this throws a
        // NullPointerException.
        return titleView.getHeight() + tabView.getHeight() + pager.getHeight();
    }

    public void loadOrderItem()
    {
        // Falls back to the SQ item from the order config when the shared list is null or empty.
        List<SubmitOrderConfig.SubmitOrderConfigItem> list = AppState.submitOrderItems;
        if(list != null && list.size() > 0)
            orderItem = list.get(0);
        else
            orderItem = OrderSubmitManager.getOrderConfig().getSQItem();
    }

    public void initViews()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_carlife, this);

        pager = (HomeCarLifePager) view.findViewById(R.id.vp_carlife);
        orderView = (CarlifeOrderView) view.findViewById(R.id.view_carlife_order);
        adView = (HomeDiscoveryAdView) view.findViewById(R.id.view_discovery_ad);
        locationView = (EDJLocationView) view.findViewById(R.id.view_location);

        // Pager clicks arrive at this view as onItemClick.
        pager.setItemClickListener(this);
        bindAdView(adView);
    }

    public void setAdVisible(boolean visible)
    {
        // The ad shows only when all of these hold: visibility is requested, adInfo is present, an
        // order item is chosen, and that item is not a web-view item.
        if(!visible || adInfo == null || orderItem == null || orderItem.isWebViewItem())
        {
            adView.setVisibility(View.GONE);
        }
        else
        {
            adView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMapStart()
    {
        mapView.setLocationView(locationView);
        mapView.handleLocateChange(false);
    }

    @Override
    public void onOrderViewStop()
    {
        orderView.pauseOrder();
    }

    public void updateWebViewState()
    {
        // This dereferences orderItem, so loadOrderItem must have run first. For non-web items
        // only the location view is restored, and the ad keeps its current visibility.
        if(orderItem.isWebViewItem())
        {
            locationView.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
        else
        {
            locationView.setVisibility(View.VISIBLE);
        }

    }

    public void onShow()
    {
        loadOrderItem();
        updateWebViewState();
        mapView.setListener(this);
        this.pager.setNotifyOnSelect(true);
        this.adView.setListener(this);
        locationView.setLocationChangeListener(this);

        AddressInfo2 address = AppGlobals.priceApi.getCurrentAddress();
        orderView.setOrderInfo(address);

        new Handler().postDelayed(new Runnable()
        {
            @Override public void run()
            {
                int contentHeight = orderView.getContentHeight();
                mapView.setMapPadding(getTotalHeight(), contentHeight);
            }
        }, 150);

        // Gives the space left below the header, e.g. screen 1920 - 420 = 1500 px. A single pager
        // tab adds 50 dp more, 150 px at density 3, giving 1650.
        int bottomHeight = ScreenUtil3.getScreenHeight() - getTotalHeight();

        // a single tab leaves extra room for the order view
        if(pager != null && pager.tabs != null && pager.tabs.size() == 1)
        {
            bottomHeight = ScreenUtil3.getScreenHeight() - getTotalHeight() +
                    DensityUtil.dp2px(context, 50.0F);
        }

        orderView.setupOrder(bottomHeight);

        // Retries config loading when the last attempt found no city id.
        if(AppState.needCarLifeConfig)
            applyCarLifeConfig();

        // Selecting the first pager item runs the full onItemClick path, so the overlays and
        // padding match that item on every show.
        if(pager.items != null && pager.items.size() > 0)
        {
            onItemClick(pager.items.get(0));
        }
    }

    public void refreshMap()
    {
        int defaultOrderViewHeight = orderView.getDefaultHeight();
        int contentHeight = orderView.getContentHeight();

        // Away from home level, the order view's default height replaces the header height as the
        // top padding.
        if(!mapView.isHomeLevel())
            mapView.setMapPadding(defaultOrderViewHeight, contentHeight);
        else
            mapView.setMapPadding(getTotalHeight(), contentHeight);
    }

    public void updatePager()
    {
        // The pager is hidden while the submit view is submitting (an end address chosen).
        if(orderView.isSubmitViewActive())
            pager.setVisibility(GONE);
        else
            pager.setVisibility(VISIBLE);
    }

    @Override
    public void onRefresh()
    {
        if(orderView != null)
        {
            orderView.applyWebAction();
        }
    }

    @Override
    public void onCarLifeResume()
    {
        orderView.resumeOrder();
    }

    @Override
    public void onDetach()
    {
        // Undoes both the pager's event registration and the constructor's bus registration.
        pager.unregisterEvents();
        AppGlobals.adEventBus.unregister(this);
    }

    public CarlifeOrderView getOrderView()
    {
        return orderView;
    }

    @Override
    public void onDriverInfo(DriverInfo driverInfo)
    {
    }
}
