/*
 * Shows the add-on services for the order-submission screen, picked from the shared ServiceConfig
 * by source and booking type. When the list is visible it hides the driver-count and coupon views
 * taken from AppState.viewCache, and shows them when the list is hidden. On the main thread it
 * reacts to bus events: config changes force a refresh, nearby updates write each item's selected
 * value from nearby data and recompute subsidy state, and count events hide the list when the
 * count exceeds one. In the nearby and count paths each visibility change is announced with
 * ServiceVisibleEvent, true meaning hidden. The services list is a working buffer that
 * filterServices clears and refills, so each call replaces what the adapter and
 * getSelectedServices read.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config2.AppState;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.core.events.ConfigEvent;
import cn.obbetor.android.client.core.events.CountEvent;
import cn.obbetor.android.client.core.event.DynamicFeeEvent;
import cn.obbetor.android.client.app.event.NearbyEvent;
import cn.obbetor.android.client.core.events.ServiceVisibleEvent;
import cn.obbetor.android.client.data.beans.ServiceItem;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.widgets.HorizontalListView;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ViewMapping(R.layout.view_add_service2)
public class AddServiceView2 extends FrameLayout implements ServiceAdapter.OnServicesSelectedListener {

    private static final String TAG = "AddServiceView";

    /**
     * Preference read with default true; this class reads it but does not write it.
     */
    public static final String FIRST_ORDER_KEY = "first_order";

    public interface ServiceChangeListener {
        void onServiceChanged();
    }

    /**
     * Static, so every instance shares the one listener and the last setter wins.
     */
    private static ServiceChangeListener sServiceListener;
    /**
     * While true, the next nearby update marks already-selected services as defaultSelected and
     * then clears itself, so that happens once.
     */
    private boolean firstOrder = false;
    /**
     * Only reported, as "1" or "0", by trackServiceShow.
     */
    private boolean incServiceFlag;
    private boolean pendingRefresh;
    private boolean sameItem;
    /**
     * Records whether the last nearby update had nearby info; onCountEvent refreshes only when it
     * is true.
     */
    private boolean nearbyAvailable = false;

    @ViewMapping(R.id.ll_service)
    public LinearLayout serviceLayout;

    @ViewMapping(R.id.lv_add_value_service)
    public HorizontalListView serviceList;

    private ServiceAdapter adapter;

    /**
     * serviceType and serviceMode are the filter keys for onNearbyEvent; refreshServiceView and
     * trackServiceShow filter by orderItem instead.
     */
    private String serviceType = "0";

    private String serviceMode = OrderType.OneKey.getCode();

    private List<ServiceItem> services = new ArrayList<>();

    private SubmitOrderConfig.SubmitOrderConfigItem orderItem;

    public AddServiceView2(Context context) {
        this(context, null);
    }

    public AddServiceView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read before mapping so the preference decides the first nearby update.
        firstOrder = AppGlobals.appPrefs.getBoolean(FIRST_ORDER_KEY, true);
        // ViewMapUtil.map fills the @ViewMapping fields, so serviceList is usable by initAdapter
        // below.
        View view = ViewMapUtil.map(this);
        addView(view);
        AppGlobals.eventBus.register(this);
        initAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppGlobals.eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppGlobals.eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    public ServiceAdapter getAdapter() {
        return adapter;
    }

    public static void setServiceListener(ServiceChangeListener listener) {
        sServiceListener = listener;
    }

    public void setIncServiceFlag(boolean flag) {
        incServiceFlag = flag;
    }

    public void setOrderItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        setOrderItemAndRefresh(item, false);
    }

    public void setOrderItemAndRefresh(SubmitOrderConfig.SubmitOrderConfigItem item, boolean force) {
        // item must be non-null; on the first call orderItem is null and item.equals(null) is
        // false.
        sameItem = item.equals(this.orderItem);
        this.orderItem = item;
        //判断是否是HOME_ITEM
        if (item.isHomeItem()||item.isCallItem()) {
            refreshServiceView(force);
        }
    }

    public static ServiceChangeListener getServiceListener(){
        return sServiceListener;
    }

    public int getServiceLayoutVisibility() {
        return serviceLayout.getVisibility();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigEvent(ConfigEvent event) {
        pendingRefresh = true;
        AppGlobals.eventBus.post(new DynamicFeeEvent(true));
        // Refreshes the list, showing it when non-empty and hiding it when empty.
        refreshServiceView(true);
    }

    public void setFirstOrder(boolean firstOrder) {
        this.firstOrder = firstOrder;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onNearbyEvent(NearbyEvent event) {
        // Without a ServiceConfig the event changes nothing.
        ServiceConfig config = (ServiceConfig) EventBus.getInstance().get(ServiceConfig.class);
        if (config == null) {
            return;
        }

        NearbyInfo nearbyInfo = AppGlobals.locationApi.getNearbyInfo();

        if (nearbyInfo != null) {
            Logger.d(TAG, "nearbyInfo != null", new Object[0]);

            if (services != null) {
                services.clear();
            }
            nearbyAvailable = true;

            if (config.items == null || config.items.size() <= 0) {
                serviceLayout.setVisibility(GONE);
                AppGlobals.eventBus.post(new ServiceVisibleEvent(true));
                return;
            }

            boolean isMatch = false;
            for (int i = 0; i < config.items.size(); i++) {
                // A match needs one item whose source equals serviceType and whose bookingType
                // equals serviceMode, e.g. the defaults "0" and the OneKey code.
                if (serviceType.equals(config.items.get(i).source) && serviceMode.equals(config.items.get(i).bookingType)) {
                    isMatch = true;
                    break;
                }
            }

            if (!isMatch) {
                serviceLayout.setVisibility(GONE);
                AppGlobals.eventBus.post(new ServiceVisibleEvent(true));
                return;
            }

            JSONObject jsonObject = nearbyInfo.getIncService();

            // With no incService data every item is unselected; otherwise only matching items with
            // an id take their selected value from the JSON entry under that id.
            if (jsonObject == null) {
                Logger.d(TAG, "near no has free driver!!!", new Object[0]);
                for (int i = 0; i < config.items.size(); i++) {
                    config.items.get(i).selected = "false"; //附近无司机，无补贴信息
                }
            } else {
                for (int i = 0; i < config.items.size(); i++) {
                    if (!TextUtils.isEmpty(config.items.get(i).id)
                            && serviceType.equals(config.items.get(i).source) && serviceMode.equals(config.items.get(i).bookingType))
                        config.items.get(i).selected = jsonObject.optString(config.items.get(i).id);
                }
            }

            // 补贴相关配置
            updateSubsidyState();

            if (firstOrder) {
                firstOrder = false;
                for (int i = 0; i < config.items.size(); i++) {
                    // A service counts as selected when its value is "true" or "1".
                    if ("true".equals(config.items.get(i).selected) || "1".equals(config.items.get(i).selected)) {
                        config.items.get(i).defaultSelected = true;
                    }
                }
            }
            List<ServiceItem> serviceItems = config.items;
            filterServices(serviceItems, serviceType, serviceMode);
            // This branch does not set the list's visibility itself; the driver-count check at the
            // end decides it.
            adapter.setServices(services);
            adapter.notifyDataSetChanged();
        } else {
            nearbyAvailable = false;
            if (config.items == null || config.items.size() <= 0) {
                serviceLayout.setVisibility(GONE);
                AppGlobals.eventBus.post(new ServiceVisibleEvent(true));
                return;
            }

            for (int i = 0; i < config.items.size(); i++) {
                config.items.get(i).selected = "false"; //附近无司机，无补贴信息
            }

            filterServices(config.items, serviceType, serviceMode);

            // Without nearby info an empty filtered list hides the view and returns before the
            // driver-count check.
            if (services.size() <= 0) {
                serviceLayout.setVisibility(GONE);
                AppGlobals.eventBus.post(new ServiceVisibleEvent(true));
                return;
            }

            serviceLayout.setVisibility(VISIBLE);
            adapter.setServices(services);
            adapter.notifyDataSetChanged();
        }

        // Reached from both branches unless they returned early; with at most one driver and a
        // non-empty config the list is shown even if the filtered list is empty, and with more
        // drivers it is hidden.
        if (AppState.driverCount <= 1) {
            if (config.items != null && config.items.size() > 0) {
                serviceLayout.setVisibility(VISIBLE);
                AppGlobals.eventBus.post(new ServiceVisibleEvent(false));
            }
        } else {
            serviceLayout.setVisibility(GONE);
            AppGlobals.eventBus.post(new ServiceVisibleEvent(true));
        }
    }

    @Override
    public void onServicesSelected(List<ServiceItem> addServiceSet, ServiceItem item, boolean hasIncentiveSelected,
                                   boolean isReseted) {
        notifyServiceListener(addServiceSet);
    }

    public void setServiceMode(String mode) {
        this.serviceMode = mode;
        if (adapter != null) {
            adapter.setServiceMode(mode);
        }
    }

    /**
     * Keeps items whose source and bookingType both equal the arguments exactly, in config order.
     */
    private void filterServices(List<ServiceItem> serviceItems, String source, String bookingType) {
        if (services != null) {
            services.clear();
        }

        if (serviceItems != null && serviceItems.size() > 0) {

            for (int i = 0; i < serviceItems.size(); i++) {
                if (serviceItems.get(i).source.equals(source) && serviceItems.get(i).bookingType.equals(bookingType)) {
                    if (services != null) {
                        services.add(serviceItems.get(i));
                    }
                }
            }
        }
    }

    /**
     * One list object is reused, so a list returned earlier is cleared and refilled by the next
     * call.
     */
    List<ServiceItem> selectedServices = new ArrayList<>();
    public List<ServiceItem> getSelectedServices() {
        if (selectedServices != null) {
            selectedServices.clear();
        }

        if (null != services && services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                // Uses the same "true" or "1" rule as onNearbyEvent.
                if ("true".equals(services.get(i).selected) || "1".equals(services.get(i).selected)) {
                    selectedServices.add(services.get(i));
                }
            }
        }
        return selectedServices;
    }

    private void notifyServiceListener(final List<ServiceItem> addServiceSet) {
        // A ServiceChangeListener must be set beforehand, since the result of getServiceListener
        // is called directly.
        getServiceListener().onServiceChanged();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCountEvent(CountEvent event){
        int integer = event.getData();
        // A count above one hides the list; a count of one or less refreshes only after nearby
        // info was seen, and otherwise nothing changes.
        if(integer > 1){
            serviceLayout.setVisibility(GONE);
            AppGlobals.eventBus.post(new ServiceVisibleEvent(true));
        } else if(nearbyAvailable){
            refreshServiceView(true);
        }
    }

    private void updateSubsidyState() {

        DynamicFeeInfo dynamicFeeInfo = AppState.dynamicFeeInfo;
        boolean feeSwitch = AppGlobals.locationApi.isSubsidyAvailable();

        double subsidyFee = 0;
        if(AppGlobals.locationApi.getNearbyInfo() != null){
            subsidyFee = AppGlobals.locationApi.getNearbyInfo().getCalculateSubsidy();
        }

        // Dynamic fee is on when the shared fee info is valid, or when the subsidy switch is on
        // and the nearby subsidy is positive; e.g. switch on and subsidy 5.0 turn it on even with
        // no fee info.
        if ((dynamicFeeInfo != null && dynamicFeeInfo.isValid()) || (feeSwitch && subsidyFee > 0)) {
            Logger.d(TAG, "has dynamic fee", new Object[0]);
            if (adapter != null) {
                adapter.setHasDynamicFee(true);
            }
        } else {
            Logger.d(TAG, "no dynamic fee", new Object[0]);
            if (adapter != null) {
                adapter.setHasDynamicFee(false);
            }
        }
    }

    private void initAdapter() {
        // Horizontal padding of 11 dp on both sides, none vertically.
        int padding = DensityUtil.dp2px(getContext(), 11);
        setPadding(padding, 0, padding, 0);
        adapter = new ServiceAdapter(getContext());
        serviceList.setAdapter(adapter);
        // Registered through a static setter on ServiceAdapter, so the most recently built view
        // receives selections.
        ServiceAdapter.setOnServicesSelectedListener(this);
    }

    /**
     * A non-empty list is shown and its adapter data updated; an empty list is hidden.
     * orderItem must be set whenever config has items.
     */
    public void refreshServiceView(boolean force) {
        ServiceConfig config = (ServiceConfig) EventBus.getInstance().get(ServiceConfig.class);
        if (config != null && config.items != null) {
            // orderItem must be set when config has items; with no config or no items, services
            // keeps its previous contents.
            filterServices(config.items, orderItem.source, orderItem.bookingType);
        }
        SelectDriverView driverView = (SelectDriverView) AppState.viewCache.get(R.id.tv_driver_number);
        SubmitOrderCouponView couponView = (SubmitOrderCouponView) AppState.viewCache.get(R.id.coupon_view);
        // The driver-count and coupon views are optional cache entries and are shown exactly when
        // the service list is hidden.
        if (services.size() > 0) {
            serviceLayout.setVisibility(VISIBLE);
            adapter.setServices(services);
            adapter.notifyDataSetChanged();
            if (null != driverView) {
                driverView.setVisibility(View.GONE);
            }
            if (null != couponView) {
                couponView.setVisibility(View.GONE);
            }
        } else {
            serviceLayout.setVisibility(GONE);
            if (null != driverView) {
                driverView.setVisibility(View.VISIBLE);
            }
            if (null != couponView) {
                couponView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void trackServiceShow() {
        ServiceConfig config = (ServiceConfig) EventBus.getInstance().get(ServiceConfig.class);
        // Both config and orderItem must be non-null here.
        filterServices(config.items, orderItem.source, orderItem.bookingType);
        List<ServiceItem> serviceItemList = services;
        if (serviceItemList.size() > 0) {
            StringBuilder ids = new StringBuilder();
            StringBuilder titles = new StringBuilder();
            // ids are comma-joined with no trailing comma, while each title is followed by a
            // comma; e.g. ids 1,2 and titles A,B give "1,2" and "A,B,".
            for (int i = 0; i < serviceItemList.size(); i++) {
                ids.append(serviceItemList.get(i).id);
                titles.append(serviceItemList.get(i).title);
                if (i < serviceItemList.size() - 1) {
                    ids.append(",");
                }
                titles.append(",");
            }
            String incFlagStr = this.incServiceFlag ? "1" : "0";
            EventReporter.reportNameEventIdAndConfirm(orderItem.source, orderItem.bookingType,
                    EventPage.IncServiceShowNum.getValue(),
                    EventAction.Visit.getValue(),
                    titles.toString(),
                    ids.toString(), incFlagStr);
        }
    }

    public void resetState() {
        setIncServiceFlag(false);
        setServiceMode(OrderType.OneKey.getCode());
        // Re-applies the current orderItem without force, so orderItem must already be set and
        // only home or call items refresh.
        setOrderItem(orderItem);
    }
}
