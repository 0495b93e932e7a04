/*
 * Hosts one order-submission view, a SubmitOrderCore created from a config item, inside a
 * container and swaps it when the selected item changes. setupOrder picks the first item and calls
 * switchOrder. switchOrder hides the old view with an animation, stores the new item, rebuilds and
 * inserts the new view, animates it in, applies a height, and then notifies the Listener.
 * Callbacks from the submit view arrive through SubmitCallback and are forwarded to the Listener.
 * refreshNavi keeps the top navigation bar and the map zoom or route in step with whether an order
 * is in progress. The constructor registers the view on the ad event bus, and unregisterEvents
 * undoes that.
 */
package cn.obbetor.android.client.module.carlife.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.module.order.ui.submit.SubmitCallback;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCore;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderWebView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitSQAnycallOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitTopNaviView;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DeviceChecker;
import cn.obbetor.android.client.util.ViewAnimator;

import java.util.List;

@ViewMapping(R.layout.view_carlife_order)
public class CarlifeOrderView extends FrameLayout implements SubmitCallback {

    @ViewMapping(R.id.flContainer)
    private FrameLayout container;
    /**
     * The current submit view, replaced on each rebuildSubmitView. It may be null when the factory
     * returns nothing for the item.
     */
    private SubmitOrderCore submitView;
    /**
     * buildLayoutParams, getContentHeight, setHeight and removeSubmitView dereference this without
     * a null check, so setupOrder or switchOrder must have set it first.
     */
    private SubmitOrderConfigItem orderItem;
    private SubmitTopNaviView naviView;
    private HomeMapView mapView;
    /**
     * The last address chosen through onPayTypeSelected or setOrderInfo. notifyOrderChanged fills
     * it lazily with the preferred address when it is still null.
     */
    private AddressInfo2 orderInfo;
    public Listener listener;

    /**
     * Becomes true once a view for an SQAnycall item has been inserted. Later rebuilds for such
     * items only make the view visible again and do not re-add it.
     */
    private boolean added;
    /**
     * Last value passed through setHeight, without the device extra. Web-view items reuse it.
     */
    private int height;

    public CarlifeOrderView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * An order counts as in progress when the item's level is non-zero or the submit view is
     * valid, which is the same test as hasOrderInProgress. If no order is in progress, the nav bar
     * is hidden and the map enters car-life mode. Otherwise the nav bar is shown and the address
     * route is drawn. Map changes happen only with autoZoom and only for SQAnycall views.
     */
    private void refreshNavi(boolean autoZoom) {
        if (orderItem == null || orderItem.level == 0) {
            if (submitView == null || !submitView.isValid()) {
                if (naviView != null) {
                    naviView.setNavVisible(false);
                }
                if (autoZoom && submitView != null && submitView.getMapView() != null) {
                    if (submitView instanceof SubmitSQAnycallOrderView) {
                        submitView.getMapView().enterCarLife(true);
                    }
                }
                return;
            }
        }
        if (naviView != null) {
            naviView.setNavVisible(true);
        }
        if (autoZoom && submitView != null && submitView.getMapView() != null) {
            if (submitView instanceof SubmitSQAnycallOrderView) {
                submitView.getMapView().showAddressRoute(getSubmitData(), getOrderInfo());
            }
        }
    }

    /**
     * Web-view items and items SubmitOrderConfig reports as not enabled fill the container's
     * height. Others wrap their content. Bottom gravity pins the view to the container's bottom
     * edge.
     */
    private LayoutParams buildLayoutParams() {
        boolean enabled = SubmitOrderConfig.isEnabled(orderItem);
        boolean hasHeight = orderItem.isWebViewItem() || !enabled;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hasHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    private void refresh() {
        refreshNavi(true);
    }

    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Direction 3 is the default. When both items are level 0, it becomes 2 if the new item's
     * car-life index is greater than the old one, and 0 otherwise. For example, moving from index
     * 1 to index 3 gives 2.
     */
    public void playSwitchAnimation(SubmitOrderCore child, SubmitOrderConfigItem prev) {
        if (child == null) {
            return;
        }

        // direction code passed to ViewAnimator
        int direction = 3;
        if (prev != null && child.getCurrentItem().level == 0 && prev.level == 0) {
            direction = OrderSubmitManager.getOrderConfig().getCarlifeItemIndex(child.getCurrentItem()) > OrderSubmitManager.getOrderConfig().getCarlifeItemIndex(prev) ? 2 : 0;
        }

        ViewAnimator.show((View) child, direction, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only a valid submit view is reset. The navigation is then refreshed and the listener is told
     * the order was cleared.
     */
    public void resetOrder() {
        if (submitView != null && submitView.isValid()) {
            submitView.reset();
            refresh();

            if (listener != null) {
                listener.onOrderCleared(this);
            }
        } else if (orderItem.level != 0) {
            onStateAttached((SubmitOrderCore) null);
        }
    }

    /**
     * A non-zero level alone counts as in progress, even when there is no submit view. A level-0
     * item needs a valid view.
     */
    public boolean hasOrderInProgress() {
        if (orderItem == null || orderItem.level == 0) {
            if (submitView == null || !submitView.isValid()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSubmitViewActive() {
        return submitView != null && submitView.isValid();
    }

    public SubmitOrderConfigItem getOrderItem() {
        return orderItem;
    }

    public SubmitOrderCore getSubmitView() {
        return submitView;
    }

    public AddressInfo2 getOrderInfo() {
        if (submitView != null) {
            return submitView.getDefaultPayType();
        }
        return null;
    }

    /**
     * Web-view items report the stored height. Other items report the value of the view's
     * getStatus. With no view the result is 0.
     */
    public int getContentHeight() {
        int size = 0;
        if (submitView != null) {
            if (orderItem.isWebViewItem()) {
                size = height;
            } else {
                size = submitView.getStatus();
            }
        }
        return size;
    }

    public AddressInfo2 getSubmitData() {
        if (submitView != null) {
            return submitView.getPayType();
        }
        return null;
    }

    /**
     * 85 dp converted to pixels for the current screen density.
     */
    public int getDefaultHeight() {
        return DensityUtil.dp2px(getContext(), 85.0F);
    }

    /**
     * Posts a listener refresh first. For a web-view submit view, it reloads the item's
     * action_target only when the top activity is a web-view activity whose current URL contains
     * that page path. Other views just have their busy state cleared.
     */
    public void applyWebAction() {
        onSubmitSuccess();
        if (submitView != null) {
            if (submitView instanceof SubmitOrderWebView) {
                Activity activity = EDJApp.getInstance().getTopActivity();
                if (activity instanceof EDJBaseWebViewActivity) {
                    String url = ((EDJBaseWebViewActivity) activity).getCurrentUrl();
                    if (!TextUtils.isEmpty(url) && url.contains("meitu/index.html")) {
                        ((SubmitOrderWebView) submitView).setUrl(orderItem.action_target).setAutoRefresh(false).loadCurrentUrl();
                    }
                }
            } else {
                submitView.setBusy(false);
            }
        }
    }

    public void pauseOrder() {
        if (submitView != null) {
            submitView.clearCache();
        }
    }

    public void resumeOrder() {
        if (submitView != null) {
            submitView.onRefresh();
        }
    }

    /**
     * Does nothing unless both a listener and a submit view exist. The view's presenter tag goes
     * to the listener as the extra argument, and the stored address, defaulting to the preferred
     * one, is then pushed into the view.
     */
    public void notifyOrderChanged() {
        if (listener != null) {
            if (submitView != null) {
                Object extra = submitView.getPresenterTag();
                listener.onOrderBound(this, orderItem, extra);
                if (submitView != null) {
                    if (orderInfo == null) {
                        orderInfo = LocationManager2.getInstance().getPreferredAddress();
                    }
                    submitView.setPayType(orderInfo);
                }
            }
        }
    }

    public void unregisterEvents() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * The factory reads orderItem, so it must already hold the new item. Removing before adding
     * keeps the view from being inserted a second time if it is already a child; adding a view
     * that has a parent would throw. Index 0 places it beneath the container's other children.
     * refresh runs even when the factory returns null.
     */
    public void rebuildSubmitView() {
        submitView = SubmitOrderConfig.createSubmitOrderView(orderItem);
        if (submitView != null) {
            submitView.setMapView(mapView);
            submitView.setCallback(this);
            submitView.setSelectedItem(orderItem);
            if (submitView.getDefaultItem() == null) {
                submitView.setPendingItem(orderItem);
            }
            if (orderItem.isSQAnycallOrder()) {
                // only added to the container once
                if (!added) {
                    container.removeView((View) submitView);
                    container.addView((View) submitView, 0, buildLayoutParams());
                    ((View) submitView).setVisibility(View.VISIBLE);
                    added = true;
                } else {
                    ((View) submitView).setVisibility(View.VISIBLE);
                }
            } else {
                container.removeView((View) submitView);
                container.addView((View) submitView, 0, buildLayoutParams());
            }
        }
        refresh();
    }

    /**
     * Inflates the mapped layout as this frame's child and registers on the ad event bus.
     * unregisterEvents must be called to balance the registration.
     */
    public CarlifeOrderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        addView(ViewMapUtil.map(this));
        AppGlobals.adEventBus.register(this);
    }


    /**
     * Immediately gives the new listener the current item binding and queues a view refresh, so it
     * does not wait for the next switch.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        notifyOrderChanged();
        onSubmitSuccess();
    }

    public void setNaviView(SubmitTopNaviView naviView) {
        this.naviView = naviView;
    }

    @Override
    public void setLoading(boolean b) {
        if (listener != null) {
            listener.onVisibilityChanged(this, b);
        }
    }

    @Override
    public void onSubmitSuccess() {
        if (listener == null) {
            return;
        }
        // The refresh is posted to run after the current message, and the listener is checked
        // again because it may have been cleared before the post runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onViewRefresh(CarlifeOrderView.this);
                }
            }
        });
    }

    @Override
    public void onPayTypeSelected(AddressInfo2 info) {
        orderInfo = info;
        if (listener != null) {
            listener.onOrderInfoChanged(this, info);
        }
    }

    /**
     * Passes false so the nav bar visibility updates without changing the map's zoom or route.
     */
    @Override
    public void hideLoading() {
        refreshNavi(false);
        if (listener != null) {
            listener.onOrderCleared(this);
        }
    }

    @Override
    public void showMessage(String s) {

    }

    @Override
    public void showToast(String s, boolean b) {

    }

    /**
     * Only picks an item when none is set. The first configured item wins, or the config's SQ item
     * when the list is null or empty. The passed height is stored only when that first item is a
     * web view. init=true skips the switch animations.
     */
    public void setupOrder(int height) {
        if (orderItem == null) {
            List<SubmitOrderConfigItem> items = AppState.submitOrderItems;
            if (items != null && items.size() > 0) {
                orderItem = items.get(0);
                if (orderItem != null && orderItem.isWebViewItem()) {
                    this.height = height;
                    setHeight(height);
                }
            } else {
                orderItem = OrderSubmitManager.getOrderConfig().getSQItem();
            }
        }

        switchOrder(orderItem, true);
    }

    public void setOrderInfo(AddressInfo2 orderInfo) {
        this.orderInfo = orderInfo;
        if (submitView != null) {
            submitView.setPayType(orderInfo);
        }
    }


    @Override
    public void onStateAttached(SubmitOrderCore child) {

    }

    @Override
    public void attachState(SubmitOrderCore submitView, SubmitOrderConfigItem orderItem) {

    }

    /**
     * When not initializing, the old view is hidden with an animation, and it is removed
     * afterwards only if it is a web view. During init, an existing web-view submit view is
     * removed right away. The old item is kept just to pick the show animation's direction.
     */
    public void switchOrder(SubmitOrderConfigItem newProducts, boolean init) {
        if (!init) {
            SubmitOrderCore present = submitView;
            if (present != null) {
                animateSwitch(present, newProducts, present instanceof SubmitOrderWebView);
            }
        } else if (submitView instanceof SubmitOrderWebView) {
            removeSubmitView(submitView);
        }

        SubmitOrderConfigItem oldProducts = this.orderItem;
        this.orderItem = newProducts;

        rebuildSubmitView();

        if (!init) {
            playSwitchAnimation(submitView, oldProducts);
        }

        if (submitView instanceof SubmitOrderWebView) {
            ((SubmitOrderWebView) submitView).setUrl(this.orderItem.action_target).setAutoRefresh(false).loadCurrentUrl();
            // Reapplies the stored height, so web views keep the size given in setupOrder or the
            // last setHeight call.
            setHeight(height);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        notifyOrderChanged();
        onSubmitSuccess();
    }

    /**
     * Views for SQAnycall items are kept in the container for reuse and only hidden. The check
     * reads orderItem at the moment of the call, which after a switch is the new item.
     */
    public void removeSubmitView(SubmitOrderCore present) {
        if (!orderItem.isSQAnycallOrder()) {
            present.reset();
            present.release();
            container.removeView((View) present);
        }
    }

    @Override
    public void detachState(SubmitOrderCore child, SubmitOrderConfigItem product) {

    }

    /**
     * The raw value is stored before the device extra is added. For example, on a flagged device a
     * web-view height of 600 px at density 3 becomes 690 px applied, while 600 is stored. The cast
     * needs the parent to supply RelativeLayout params.
     */
    public void setHeight(int height) {
        this.height = height;
        if (DeviceChecker.isMi9Device() && orderItem.isWebViewItem()) {
            height += DensityUtil.dp2px(getContext(), 30.0F);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Receives refresh, address, binding, loading, cleared and submit-started events from this
     * view, each carrying the view as the first argument.
     */
    public interface Listener {
        void onViewRefresh(CarlifeOrderView view);

        void onOrderInfoChanged(CarlifeOrderView view, AddressInfo2 info);

        void onOrderBound(CarlifeOrderView view, SubmitOrderConfigItem product, Object extra);

        void onVisibilityChanged(CarlifeOrderView view, boolean visible);

        void onOrderCleared(CarlifeOrderView view);

        void onOrderChanged(CarlifeOrderView view);
    }

    @Override
    public void onSubmitStart() {
        if (listener != null) {
            listener.onOrderChanged(this);
        }
    }

    /**
     * Compares the indices in the opposite order from playSwitchAnimation. Going from index 1 to
     * index 3 hides with 0 and shows with 2. DelayedHideTask runs when the hide animation ends.
     */
    public void animateSwitch(SubmitOrderCore present, SubmitOrderConfigItem newProducts, boolean delayed) {
        // direction code passed to ViewAnimator
        int direction = 3;
        if (newProducts != null && present.getCurrentItem().level == 0 && newProducts.level == 0) {
            direction = OrderSubmitManager.getOrderConfig().getCarlifeItemIndex(present.getCurrentItem()) > OrderSubmitManager.getOrderConfig().getCarlifeItemIndex(newProducts) ? 2 : 0;
        }

        ViewAnimator.hide((View) present, direction, new DelayedHideTask(this, present, delayed));
    }
}
