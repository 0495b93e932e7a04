/*
 * Wraps the SubmitParkOrderView panel of the park order entry and forwards its state to a single
 * ParkOrderCallback. The panel is bound from the ViewMapping layout and receives this view as its
 * status listener. The park config item is loaded from OrderSubmitManager. It is posted to the
 * callback whenever the listener is set, the item is loaded, or refresh runs. The constructor
 * registers with the event bus, so release must be called to undo that and the panel's own
 * registration.
 */
package cn.obbetor.android.client.module.park.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.submit.SubmitCallback;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCore;
import cn.obbetor.android.client.module.park.data.ParkStatusListener;
import cn.obbetor.android.client.ui.view.HomeMapView;

/**
 * 代驾车辆下单入口
 */
@ViewMapping(R.layout.view_park_order)
public class ParkOrderView extends FrameLayout implements SubmitCallback, ParkStatusListener {
    @ViewMapping(R.id.park_order_view)
    private SubmitParkOrderView parkOrderPanel;

    private SubmitOrderConfig.SubmitOrderConfigItem parkItem;
    /**
     * Holds at most one callback; setListener replaces it, and passing null stops all forwarding.
     */
    private ParkOrderCallback listener;

    public ParkOrderView(@NonNull Context context) {
        this(context, null);
    }

    public ParkOrderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View v = ViewMapUtil.map(this);
        addView(v);
        AppGlobals.adEventBus.register(this);
        parkOrderPanel.setStatusListener(this);
    }

    public SubmitParkOrderView getParkOrderPanel() {
        return parkOrderPanel;
    }

    /**
     * Returns the panel's height, not a count; ParkView uses it as the map's bottom padding.
     */
    public int getPanelCount() {
        return parkOrderPanel.getViewHeight();
    }

    public SubmitOrderConfig.SubmitOrderConfigItem getParkItem2() {
        return parkItem;
    }

    /**
     * Reports the current item straight away, which is still null if loadParkItem has not run.
     */
    public void setListener(ParkOrderCallback callback) {
        this.listener = callback;
        onSubmitSuccess();
    }

    public void loadParkItem() {
        parkItem = OrderSubmitManager.getOrderConfig().getParkItem();
        onSubmitSuccess();
    }

    public void refresh() {
        onSubmitSuccess();
        if (parkOrderPanel != null) {
            parkOrderPanel.refreshState();
        }
    }

    public void resumePanel() {
        parkOrderPanel.onShown();
    }

    public void pausePanel() {
        parkOrderPanel.onHidden();
    }

    public void release() {
        AppGlobals.adEventBus.unregister(this);
        parkOrderPanel.unregisterEventBus();
    }

    /**
     * Reports parkItem rather than any submit result. The post defers delivery to the view's
     * message queue, and the listener is checked again inside because setListener(null) may run in
     * between.
     */
    @Override
    public void onSubmitSuccess() {
        if (listener == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onParkItemChanged(parkItem);
                }
            }
        });
    }

    public void setMapView(HomeMapView mapView) {
        parkOrderPanel.setMapView(mapView);
    }

    @Override
    public void attachState(SubmitOrderCore submitOrderCore, SubmitOrderConfig.SubmitOrderConfigItem item) {

    }

    /**
     * Both setLoading and onSubmitStatusChanged end here, passing this view as the source of
     * onSubmitStatusChanged2.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (this.listener != null) {
            this.listener.onSubmitStatusChanged2(this, isLoading);
        }
    }

    @Override
    public void onSubmitStatusChanged(boolean loading) {
        setLoading(loading);
    }

    @Override
    public void showToast(String message, boolean isFinish) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onStateAttached(SubmitOrderCore submitOrderCore) {

    }

    /**
     * Forwarded to the callback as onPanelRefresh with this view as the source.
     */
    @Override
    public void onSubmitStart() {
        if (this.listener != null) {
            this.listener.onPanelRefresh(this);
        }
    }

    @Override
    public void detachState(SubmitOrderCore submitOrderCore, SubmitOrderConfig.SubmitOrderConfigItem item) {
    }

    /**
     * The selected location is passed on unchanged as onOrderChanged.
     */
    @Override
    public void onPayTypeSelected(AddressInfo2 lastSelectLocation) {
        if (listener != null) {
            listener.onOrderChanged(this, lastSelectLocation);
        }
    }

    public boolean isSubmitEnabled() {
        return false;
    }

    public boolean isParkEnabled() {
        return false;
    }

    /**
     * 停车下单面板的回调
     */
    public interface ParkOrderCallback {
        /**
         * Delivered from a posted runnable with the current item, which can be null before
         * loadParkItem.
         */
        void onParkItemChanged(SubmitOrderConfig.SubmitOrderConfigItem parkItem);

        void onSubmitStatusChanged2(ParkOrderView parkOrderView, boolean isLoading);

        void onPanelRefresh(ParkOrderView parkOrderView);

        void onOrderChanged(ParkOrderView parkOrderView, AddressInfo2 lastSelectLocation);

    }


}
