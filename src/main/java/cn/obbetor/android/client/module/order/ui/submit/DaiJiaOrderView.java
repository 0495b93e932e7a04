/*
 * Hosts the order-submission screen, a stack of sub-views inside one container that switches
 * between a shared end-address view and views built per config item by SubmitOrderConfig.
 * setListener does the first display: it picks the common item, shows the end-address view and
 * reports the item to the listener. selectItem re-configures the shared view for a tab.
 * attachState pushes a new layer for another item and keeps or tears down the old view.
 * onStateAttached pops back to the kept view and item. The fields currentView, currentItem,
 * pendingView, pendingItem and pendingData carry that state between calls, and pendingData is
 * bound once and then cleared. The constructor registers on adEventBus, and only unregisterBus
 * undoes that.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.specialorder.EstimateCollapseEvent;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.AppRequests;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.core.event.DataEvent;
import cn.obbetor.android.client.core.event.OrderPageEvent;
import cn.obbetor.android.client.core.event.OrderRefreshEvent;
import cn.obbetor.android.client.core.event.SafeEnterEvent;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.daijia.DrawerResponse;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.module.account.event.AccountRefreshEvent;
import cn.obbetor.android.client.module.account.model.HabitConfig;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.order.booking.event.SubmitStateEvent;
import cn.obbetor.android.client.order.common.event.SafeInfoEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.PlaceViewLayoutHelper;
import cn.obbetor.android.client.util.ViewAnimator;

import com.android.volley.VolleyError;

/**
 * 首页容器视图
 */
@ViewMapping(R.layout.view_daijia_order)
public class DaiJiaOrderView extends FrameLayout implements SubmitCallback, View.OnClickListener {
    /**
     * Static, so every instance shares it; selectItem overwrites it with the chosen item's
     * actionUrl.
     */
    public static String currentActionUrl = "";
    /**
     * Filled by ViewMapUtil.map from the mapped layout; sub-views are inserted here at index 0.
     */
    @ViewMapping(R.id.fl_container_view)
    private FrameLayout container;
    /**
     * 基础下单页
     */
    private SubmitNeedEndAddressView needEndAddressView;
    /**
     * 当前视图
     */
    private SubmitOrderCore currentView;
    /**
     * 核心回调
     */
    private OrderViewListener listener;
    /**
     * Set from outside through setTopNaviView; updateNaviVisibility skips it while it is null.
     */
    private SubmitTopNaviView topNaviView;
    /**
     * The item that onStateAttached restores when a layer is popped; attachState always sets it to
     * the common item, and onStateAttached clears it after use.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem pendingItem;//返回时恢复的配置项
    /**
     * The view attachState kept beneath a new layer instead of detaching it; onStateAttached makes
     * it current again, or builds a fresh view when it is null.
     */
    private SubmitOrderCore pendingView;//缓存部分视图
    private SubmitOrderConfig.SubmitOrderConfigItem currentItem = null; //当前配置项
    /**
     * One-shot data handed to the next bindData call (setDriverInfo stores a DriverInfo here);
     * every bind path resets it to null afterwards.
     */
    private Object pendingData = null;
    /**
     * Set by setSelectedAddress and onPayTypeSelected; notifyListener pushes it into each newly
     * bound view with setPayType.
     */
    private AddressInfo2 selectedAddress = null;//选中的支付方式
    /**
     * 是否强制填写终点
     */
    private boolean forceEndAddress;
    /**
     * 上一次是否强制填写终点
     */
    private boolean lastForceEndAddress;
    /**
     * Passed to each sub-view through setMapView, so it has to be set before views are bound.
     */
    protected HomeMapView mapView;
    private DialogQueue dialogQueue;
    private Context context;

    public DaiJiaOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates the layout named by the class annotation and fills the @ViewMapping fields
        // before anything uses them.
        addView(ViewMapUtil.map(this));

        AppGlobals.adEventBus.register(this);

        // Posting defers the first bind to a later main-thread pass, so setters called right after
        // construction run before it.
        post(new Runnable() {
            @Override
            public void run() {
                forceEndAddress = SubmitOrderConfig.forceEndAddress();
                bindCommonView(false);
            }
        });
    }

    /**
     * Sub-views take the full height for web items or for items SubmitOrderConfig reports as
     * disabled; only an enabled non-web item wraps its content. For example, an enabled native
     * item gets MATCH_PARENT by WRAP_CONTENT.
     */
    private LayoutParams buildItemParams() {
        boolean hasItem = SubmitOrderConfig.isEnabled(currentItem);
        int height = LayoutParams.MATCH_PARENT;

        if (!currentItem.isWebViewItem() && hasItem) {
            height = LayoutParams.WRAP_CONTENT;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, height);

        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        return layoutParams;
    }

    /**
     * 加载增加是否要求司机询问信息
     */
    private void loadHabitConfig() {
        // Without a token no request is sent and AppState.driverAskEnabled keeps whatever value it
        // had.
        final String token = UserSession.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        ApiRequests.getHabitConfig(token,
                new ResponseListener<HabitConfig>() {
                    @Override
                    public void onSuccess(RequestHandle handle, HabitConfig response) {
                        // The flag starts as true on every response and turns false only for an
                        // askStatus of exactly "N"; a null response, an empty status or an error
                        // all leave it true.
                        AppState.driverAskEnabled = true;
                        if (response != null && !TextUtils.isEmpty(response.askStatus)) {
                            if ("N".equals(response.askStatus)) {
                                AppState.driverAskEnabled = false;
                            }
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        AppState.driverAskEnabled = true;
                    }
                });
    }

    private boolean isForceEndAddressChanged() {
        return forceEndAddress != lastForceEndAddress;
    }

    /**
     * 加载入口数据
     */
    private void loadAwardInfo() {
        // Both outcomes post a DataEvent (carrying null on error) and an AccountRefreshEvent, so
        // subscribers get an update whether or not the request succeeds.
        AppRequests.requestHomeRecommend(AppRequests.CODE_2, "", "", new ResponseListener<DrawerResponse>() {
            @Override
            public void onSuccess(RequestHandle handle, DrawerResponse response) {
                AppGlobals.adEventBus.post(new DataEvent(response));
                AppGlobals.adEventBus.post(new AccountRefreshEvent(true));
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                AppGlobals.adEventBus.post(new DataEvent(null));
                AppGlobals.adEventBus.post(new AccountRefreshEvent(true));
            }
        });
    }

    private void loadSafeInfo() {
        // As with the award data, a failure still posts a SafeEnterEvent, carrying null, so
        // listeners can clear the safety entry.
        HttpApi.getSafeEnterData("", new ResponseListener<SafeEnterData>() {
            @Override
            public void onSuccess(RequestHandle handle, SafeEnterData response) {
                AppGlobals.adEventBus.post(new SafeEnterEvent(response));
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                AppGlobals.adEventBus.post(new SafeEnterEvent(null));
            }
        });
    }

    private void refreshNavi() {
        updateNaviVisibility(true);
    }

    /**
     * Falls back to the common item when none is chosen yet and makes the shared end-address view
     * current. pendingData is bound only if that view has no default item yet, but it is cleared
     * either way.
     */
    private void bindCommonView(boolean isPre) {
        if (currentItem == null) {
            currentItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }

        currentView = needEndAddressView;
        needEndAddressView.setMapView(mapView);
        needEndAddressView.setCallback(this);
        needEndAddressView.setSelectedItem(currentItem);

        if (needEndAddressView.getDefaultItem() == null) {
            needEndAddressView.setPendingItem(currentItem);
            needEndAddressView.bindData(pendingData);
        }

        needEndAddressView.setConfigItem(currentItem, false);

        pendingData = null;
        notifyListener();
        onSubmitSuccess();
    }


    /**
     * The first back press closes an open overlay inside the current view. Otherwise a
     * non-top-level item (level not 0) is popped through onStateAttached. At level 0 with no
     * overlay nothing happens, and the caller decides what back means.
     */
    public void onBackPressed() {

        if (currentView != null && currentView.isValid()) {
            currentView.reset();
            refreshNavi();
            if (listener != null) {
                listener.onHideLoading(DaiJiaOrderView.this);
            }
            return;
        }


        if (currentItem.level != 0) {
            onStateAttached(null);
            return;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否有浮层
     */
    public boolean isOverlayShown() {
        // At the top level, or before any item exists, an overlay counts only if the current view
        // reports itself valid; any deeper layer always counts as an overlay.
        if (currentItem == null || currentItem.level == 0) {
            return currentView != null && currentView.isValid();
        }

        return true;
    }


    public boolean hasValidView() {
        return (currentView != null && currentView.isValid());
    }

    /**
     * 查询当前配置
     */
    public SubmitOrderConfig.SubmitOrderConfigItem getCurrentItem() {
        return currentItem;
    }

    /**
     * 获取默认Item
     */
    public SubmitOrderConfig.SubmitOrderConfigItem getDefaultItem() {
        if (currentView != null) {
            return currentView.getDefaultItem();
        }
        return null;
    }
    /**
     * 查询当前视图
     */
    public SubmitOrderCore getCurrentView() {
        return currentView;
    }


    /**
     * 选中地址
     */
    public AddressInfo2 getSelectedAddress() {
        if (currentView != null) {
            // Returns the view's default pay type, not the selectedAddress field.
            return currentView.getDefaultPayType();
        }
        return null;
    }


    public OrderViewListener getListener() {
        return listener;
    }


    public int getStatus() {
        // Zero when there is no current view; otherwise the view's own status.
        int status = 0;
        if (currentView != null) {
            status += currentView.getStatus();
        }

        return status;
    }

    public AddressInfo2 getPayType() {
        if (currentView != null) {
            return currentView.getPayType();
        }
        return null;
    }

    /**
     * 头部栏高度
     */
    public int getNaviHeightPx() {
        // A fixed 85dp converted to pixels for the screen density, for example 255px at density
        // 3.0.
        return DensityUtil.dp2px(getContext(), 85.0F);
    }

    public StartAddressView getStartAddressView() {
        // The start-address view belongs to the shared end-address view, so this is null until
        // showEndAddressView has created it.
        return needEndAddressView == null ? null : needEndAddressView.startAddressView;
    }

    public SubmitNeedEndAddressView getEndAddressView() {
        return needEndAddressView;
    }

    @Override
    public void onClick(View view) {
        // Only the tv_right id reacts; it asks the order page to open by posting
        // OrderPageEvent(true).
        if (view.getId() == R.id.tv_right) {
            AppGlobals.adEventBus.post(new OrderPageEvent(true));
        }
    }

    public boolean isPaying() {
        if (needEndAddressView != null) {
            return needEndAddressView.isPaying();
        }
        return false;
    }

    /**
     * 查询当前是否可以提交
     */
    public boolean canSubmit() {
        return (currentView != null && currentView.canSubmit());
    }

    /**
     * 清理繁忙状态
     */
    public void clearBusy() {
        onSubmitSuccess();

        if (currentView != null) {
            currentView.setBusy(false);
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        if (currentView != null) {
            currentView.clearCache();
        }
    }

    /**
     * 刷新视图
     */
    public void refreshView() {
        if (currentView != null) {
            currentView.onRefresh();
        }
    }

    /**
     * 抛出回调
     */
    private void notifyListener() {
        // Needs both a listener and a current view. After reporting the item and the view's
        // presenter tag, it reapplies selectedAddress so a newly bound view keeps the chosen pay
        // type.
        if (listener != null) {
            if (currentView != null) {
                Object presenterTag = currentView.getPresenterTag();
                listener.onItemBound(this, currentItem, presenterTag);

                if (currentView != null) {
                    currentView.setPayType(selectedAddress);
                }
            }

        }
    }

    public void unregisterBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * 重新加载view
     */
    public void reloadItem() {
        // Re-binds the current item on the shared view without animation, then repeats the
        // listener notifications a fresh bind would send.
        applyItem(currentItem, false);
        notifyListener();
        onSubmitSuccess();
    }


    private void createCurrentView() {
        // The factory may return null for an item; the container is then left unchanged, but the
        // nav bar is still refreshed.
        currentView = SubmitOrderConfig.createSubmitOrderView(currentItem);
        if (currentView != null) {
            currentView.setMapView(mapView);
            currentView.setCallback(this);
            currentView.setSelectedItem(currentItem);
            if (currentView.getDefaultItem() == null) {
                currentView.setPendingItem(currentItem);
            }
            currentView.bindData(pendingData);
            // Index 0 puts the new view beneath the container's existing children, since
            // FrameLayout draws later children on top.
            container.addView((View) currentView, 0, buildItemParams());
        }
        refreshNavi();
        //清空pendingData的绑定
        pendingData = null;
    }

    /**
     * 查询当前视图是否空闲
     */
    public boolean isIdle() {
        // A missing view counts as idle.
        return (currentView == null) || (currentView.isActive());
    }

    /**
     * 查询是否有未完成订单
     */
    public boolean hasPendingOrder() {
        return (currentView != null && currentView.hasPendingOrder());
    }

    /**
     * 添加地址输入页
     */
    public void showEndAddressView(boolean isResumed) {
        // needEndAddressView is created once and then reused. Each call replaces every child of
        // the container with it, and isResumed also clears its input. forceEndAddress is re-read
        // at the end, after onConfigChangedEvent has stored the previous value.
        isForceEndAddressChanged();
        if (needEndAddressView == null) {
            needEndAddressView = new SubmitNeedEndAddressView(getContext());
        }

        currentView = needEndAddressView;
        needEndAddressView.setConfigItem(OrderSubmitManager.getOrderConfig().getCommonItem(), false);
        needEndAddressView.onReady();
        needEndAddressView.requestLayout();
        if (isResumed) {
            needEndAddressView.clearInput();
        }
        container.removeAllViews();
        container.addView(needEndAddressView, 0, buildItemParams());
        needEndAddressView.setSelectedItem(currentItem);
        // A SubmitStateEvent with null tells subscribers that the submit state has been reset.
        AppGlobals.adEventBus.post(new SubmitStateEvent(null));
        forceEndAddress = SubmitOrderConfig.forceEndAddress();
    }


    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    /** A discount (bonus) is chosen for the order being set up. */
    public boolean hasFavour() {
        // Reads a static field, so every instance gets the same answer.
        return SubmitNeedEndAddressView.currentBonusInfo != null;
    }

    /** Nearby drivers show on the map for the driver items; the car-ride and web items hide them. */
    public boolean isSmartDispatch() {
        SubmitOrderConfig.SubmitOrderConfigItem item = getCurrentItem();
        // With no item yet this returns true, so drivers are shown by default.
        return item == null || !(item.isSQAnycallOrder() || item.isWebViewItem());
    }

    /** Remote drivers stay on the map only for the long-distance item. */
    public boolean isFilterRemote() {
        SubmitOrderConfig.SubmitOrderConfigItem item = getCurrentItem();
        // With no item yet this also returns true.
        return item == null || item.isLongDistance();
    }

    /** The special (confirm) estimate panel is in use. */
    public boolean isSpecialOrder() {
        return SubmitNeedEndAddressView.isSureSubmitMode;
    }

    /** Touching the map folds the expanded estimate panel away. */
    public void onMapTouch() {
        // Posts on AppGlobals.eventBus, not on adEventBus, which this view subscribes to.
        AppGlobals.eventBus.post(new EstimateCollapseEvent(null));
    }

    public void onMapStatusChangeStart() {
        onMapTouch();
    }

    /** The map settled on a new place: the current view refreshes what depends on it. */
    public void onMapStatusChangeFinish() {
        if (currentView != null) {
            // A missing view means nothing is refreshed.
            currentView.refreshView();
        }
    }

    /**
     * Besides storing the listener, this performs the first visible bind: it shows the end-address
     * view and sends onItemBound, then a posted onSubmitSuccess.
     */
    public void setListener(OrderViewListener mListener) {
        this.listener = mListener;

        if (currentItem == null) {
            currentItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }

        showEndAddressView(false);
        notifyListener();
        onSubmitSuccess();
    }

    /**
     * With a valid view the nav bar is shown, and if refreshMap is set the route is drawn: an
     * address route for the SQ anycall view, or an order route for the end-address view on home or
     * female items. Without a valid view the bar is hidden, and the end-address view's map
     * switches back to the daijia mode.
     */
    private void updateNaviVisibility(boolean refreshMap) {
        if (currentView != null && currentView.isValid()) {
            if (topNaviView != null) {
                topNaviView.setNavVisible(true);
            }

            if (refreshMap && currentView != null && currentView.getMapView() != null) {
                if (currentView instanceof SubmitSQAnycallOrderView) {
                    currentView.getMapView().showAddressRoute(getPayType(),getSelectedAddress());
                } else if (currentView instanceof SubmitNeedEndAddressView) {
                    SubmitOrderConfig.SubmitOrderConfigItem item = ((SubmitNeedEndAddressView) currentView).getConfigItem();
                    if (item != null && (item.isHomeItem() || item.isFemaleOneKey()
                            || item.isFemaleAppointment())) {
                        currentView.getMapView().showOrderRoute(getPayType(),getSelectedAddress());
                    }
                }
            }
        } else {
            if (topNaviView != null) {
                topNaviView.setNavVisible(false);
            }

            if (refreshMap && currentView != null && currentView.getMapView() != null) {
                if (currentView instanceof SubmitNeedEndAddressView) {
                    currentView.getMapView().switchToDaijia(true, false);
                }
            }
        }
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        // The driver is stored first because attachState goes through createCurrentView, which
        // binds pendingData to the single-driver view and then clears it.
        pendingData = driverInfo;
        attachState(null, OrderSubmitManager.getOrderConfig().getSingleItem());
    }


    /**
     * 外部触发，补充绑定数据
     */
    @Event(runOn = ThreadType.MAIN)
    public void onConfigChangedEvent(ConfigChangedEvent e) {
        //更新配置
        lastForceEndAddress = SubmitOrderConfig.forceEndAddress();
        // lastForceEndAddress was captured just before this call, and showEndAddressView re-reads
        // forceEndAddress, so the two can differ afterwards.
        showEndAddressView(true);
        bindCommonView(true);
        if (UserSession.isLoggedIn()) {
            loadAwardInfo();
            loadHabitConfig();
        } else {
            // Logged-out users get a null DataEvent, so award subscribers still reset; the safety
            // info below loads in both cases.
            AppGlobals.adEventBus.post(new DataEvent(null));
        }

        loadSafeInfo();
    }


    /**
     * 动画显示页面
     */
    public void animateOutView(final SubmitOrderCore view, SubmitOrderConfig
            .SubmitOrderConfigItem nextItem) {
        if (view == null) {
            return;
        }

        // Direction 3 is the default. Only when both items are top level are their home-tab
        // indexes compared. For example, a view at tab 2 moving to tab 0 gives 2, and tab 0 moving
        // to tab 2 gives 0.
        int direction = 3;

        if (nextItem != null && view.getCurrentItem().level == 0 && nextItem.level == 0) {
            int currentIndex = OrderSubmitManager.getOrderConfig().getHomeTabIndex(view
                    .getCurrentItem());
            int nextIndex = OrderSubmitManager.getOrderConfig().getHomeTabIndex(nextItem);
            if (currentIndex > nextIndex) {
                direction = 2;
            } else {
                direction = 0;
            }
        }

        // The completion callback is empty; showing needs no follow-up.
        ViewAnimator.show((View) view, direction, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 外部触发，手动选中支付类型
     */
    public void setSelectedAddress(AddressInfo2 itemInfo) {
        // Stores the choice so later binds reapply it through notifyListener, and pushes it into
        // the current view right away.
        selectedAddress = itemInfo;
        if (currentView != null) {
            currentView.setPayType(itemInfo);
        }
    }

    /**
     * 释放指定视图内资源
     */
    public void detachView(SubmitOrderCore view) {
        // Resets and releases the view before removing it from the container.
        view.reset();
        view.release();
        container.removeView((View) view);
    }


    /**
     * Messages from sub-views are not shown by this host.
     */
    @Override
    public void showMessage(String message) {
    }

    @Override
    public void setLoading(boolean isShow) {
        if (listener != null) {
            listener.onLoadingChanged(DaiJiaOrderView.this, isShow);
        }
    }

    @Override
    public void hideLoading() {
        // Refreshes only the nav bar, passing false so the map route is left alone.
        updateNaviVisibility(false);
        if (listener != null) {
            listener.onHideLoading(DaiJiaOrderView.this);
        }
    }

    /**
     * Callbacks the host page receives; each call passes this view so one listener can tell
     * instances apart.
     */
    public interface OrderViewListener {
        public void onSubmitStart(DaiJiaOrderView orderView);

        public void onPayTypeSelected(DaiJiaOrderView orderView, AddressInfo2 payType);

        public void onItemBound(DaiJiaOrderView orderView, SubmitOrderConfig
                .SubmitOrderConfigItem itemInfo, Object tag);

        public void onLoadingChanged(DaiJiaOrderView orderView, boolean isShow);

        public void onSubmitSuccess(DaiJiaOrderView orderView);

        public void onHideLoading(DaiJiaOrderView orderView);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSafeInfoEvent(SafeInfoEvent e) {
        // Any SafeInfoEvent triggers a fresh safety-entry request.
        loadSafeInfo();
    }

    @Override
    public void onSubmitSuccess() {
        //延迟调用成功回调
        if (null == listener) {
            return;
        }
        // The callback is posted to run after the current bind finishes, and the listener is
        // checked again when it runs because it may have changed meanwhile.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSubmitSuccess(DaiJiaOrderView.this);
                }
            }
        });
    }

    public void setTopNaviView(SubmitTopNaviView naviView) {
        this.topNaviView = naviView;
    }

    private void applyItem(SubmitOrderConfig.SubmitOrderConfigItem itemInfo, boolean isAnimate) {
        // A null item leaves everything unchanged. The shared view gets currentItem as its
        // selected and pending item but itemInfo as its config item, which are the same object
        // when called from selectItem.
        if (itemInfo == null) {
            return;
        }

        if (needEndAddressView != null) {
            needEndAddressView.setSelectedItem(currentItem);
            needEndAddressView.setPendingItem(currentItem);
            needEndAddressView.bindData(pendingData);
            needEndAddressView.setConfigItem(itemInfo, isAnimate);
        }
    }

    @Override
    public void attachState(final SubmitOrderCore view, SubmitOrderConfig
            .SubmitOrderConfigItem nextItem) {

        // The layer being replaced is the given view or, when null, the current one.
        SubmitOrderCore exceptView = null;

        if (view == null) {
            exceptView = currentView;
        } else {
            exceptView = view;
        }

        // When the config has a default item and the replaced view is not a home item, that view
        // is torn down and not kept, so a later pop rebuilds it; otherwise it stays as
        // pendingView.
        if (OrderSubmitManager.getOrderConfig().getDefaultItem() != null && exceptView!= null && !exceptView.getCurrentItem().isHomeItem()) {
            detachView(exceptView);
            currentView = null;
            exceptView = null;
        }

        // Popping this layer always returns to the common item, whatever item was showing before.
        pendingItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        currentItem = nextItem;
        pendingView = exceptView;

        if (exceptView != null) {
            //带动画移除第一层
            animateInView(exceptView, currentItem, false);
        }

        createCurrentView();
        //顶层动画
        animateOutView(currentView, pendingItem);
        notifyListener();
        onSubmitSuccess();
    }


    public void animateInView(final SubmitOrderCore view, SubmitOrderConfig
            .SubmitOrderConfigItem nextItem, final boolean isRemove) {

        int direction = 3;
        // Same direction rule as animateOutView: 2 when moving to a lower tab index, 0 otherwise,
        // and 3 unless both items are top level.
        if (nextItem != null && view.getCurrentItem().level == 0 && nextItem.level == 0) {
            int currentIndex = OrderSubmitManager.getOrderConfig().getHomeTabIndex(view
                    .getCurrentItem());
            int nextIndex = OrderSubmitManager.getOrderConfig().getHomeTabIndex(nextItem);
            if (currentIndex > nextIndex) {
                direction = 2;
            } else {
                direction = 0;
            }
        }

        ViewAnimator.hide((View) view, direction, new Runnable() {
            @Override
            public void run() {
                ((View) view).setVisibility(View.GONE);
                if (isRemove) {
                    // Detaching is posted 1ms later, so the view is removed outside the
                    // animation's own callback.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detachView(view);
                        }
                    }, 1);
                }
            }
        });
    }


    @Override
    public void onStateAttached(SubmitOrderCore view) {
        //顶部移除
        if (currentView != null) {
            // The popped top view is hidden and removed once its animation ends.
            animateInView(currentView, pendingItem, true);
        }
        SubmitOrderConfig.SubmitOrderConfigItem fromItem = currentItem;
        // Restores the view and item that attachState saved, then clears both so a second pop
        // cannot reuse them.
        currentView = pendingView;
        pendingView = null;
        currentItem = pendingItem;
        pendingItem = null;
        if (currentView == null) {
            // If the earlier view was torn down instead of kept, a fresh view is built for the
            // restored item.
            createCurrentView();
        }

        animateOutView(currentView, fromItem);

        if (currentView != null) {
            // The restored view is marked busy; clearBusy sets it back to false.
            currentView.setBusy(true);
        }

        refreshNavi();
        notifyListener();
        onSubmitSuccess();
    }


    /**
     * Detaching is done inside attachState, so this callback does nothing.
     */
    @Override
    public void detachState(SubmitOrderCore view, SubmitOrderConfig.SubmitOrderConfigItem
            nextItem) {
    }

    @Override
    public void onSubmitStart() {
        if (listener != null) {
            listener.onSubmitStart(DaiJiaOrderView.this);
        }
    }

    @Override
    public void onPayTypeSelected(AddressInfo2 addressInfo2) {
        // Stored before the listener runs, so the next notifyListener reapplies the same choice.
        selectedAddress = addressInfo2;
        if (listener != null) {
            listener.onPayTypeSelected(DaiJiaOrderView.this, addressInfo2);
        }
    }

    @Override
    public void showToast(String message, boolean isDelayed) {
        // Toasts from sub-views appear as the nav bar's right-hand text, possibly delayed.
        topNaviView.setRightText(message, isDelayed);
    }


    public void selectItem(final SubmitOrderConfig.SubmitOrderConfigItem itemInfo, boolean
            isAnimate) {
        if (itemInfo == null) {
            return;
        }

        // The tab-click statistic is reported only for animated selections.
        if (isAnimate) {
            EventReporter.report(itemInfo.source, itemInfo.bookingType, EventPage.SelectSecond
                    .getValue(), EventAction.Click.getValue());
        }

        if (itemInfo.isFemaleOneKey() || itemInfo.isFemaleAppointment()) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(),
                    "id.female.tab.click", "female_tab");
        }
        // Both fields change before applyItem, which reads currentItem as the selected and pending
        // item.
        currentItem = itemInfo;
        currentActionUrl = itemInfo.actionUrl;
        applyItem(itemInfo, isAnimate);
        // Clearing here stops stale driver data from being bound on the next selection.
        pendingData = null;

        // The UiView matching the item's action is handed to the shared view, and a null result is
        // passed on as well.
        UiView uiView = PlaceViewLayoutHelper.findUiViewByAction(currentItem);

        if (needEndAddressView != null) {
            needEndAddressView.setUiView(uiView);
        }
        notifyListener();
        onSubmitSuccess();
    }



    @Event(runOn = ThreadType.MAIN)
    public void onOrderRefreshEvent(OrderRefreshEvent e) {
        // A refresh re-enables auto-locate on the current view's map, when there is one.
        if (currentView != null && currentView.getMapView() != null) {
            currentView.getMapView().setAutoLocate(true);
        }
    }

}
