/*
 * Base implementation of SubmitOrderCore that holds shared state and returns fixed defaults from
 * its status queries, for subclasses to override. It keeps the map view, the callback, two
 * configuration items and a presenter tag, and each has a matching setter and getter. After
 * construction, a posted runnable calls the empty onReady hook. The protected notify and dispatch
 * helpers turn subclass events into SubmitCallback calls, and they do nothing while no callback is
 * set.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.HomeMapView;

public class SimpleSubmitOrderView extends FrameLayout implements SubmitOrderCore {

    protected HomeMapView mapView;
    protected SubmitCallback listener;
    /**
     * setSelectedItem stores this field and getCurrentItem returns it; secondaryItem below pairs
     * with setPendingItem and getDefaultItem instead.
     */
    protected SubmitOrderConfig.SubmitOrderConfigItem primaryItem;
    protected SubmitOrderConfig.SubmitOrderConfigItem secondaryItem;
    protected Object tag;

    public SimpleSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posting defers onReady until the view's message queue runs it, so it fires after every
        // subclass constructor has finished and overrides may use their own fields.
        post(new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        });
    }

    protected void onReady() {
    }

    @Override
    public Object getPresenterTag() {
        return tag;
    }

    @Override
    public AddressInfo2 getDefaultPayType() {
        return null;
    }

    @Override
    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void setPayType(AddressInfo2 addressInfo) {
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public AddressInfo2 getPayType() {
        return null;
    }

    @Override
    public void refreshView() {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public boolean canSubmit() {
        return false;
    }

    @Override
    public boolean hasPendingOrder() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }

    /**
     * The other boolean defaults here are false, but a plain instance reports itself active.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onRefresh() {

    }

    protected void notifyCall() {
        if (null == listener) return;
        listener.onStateAttached(this);
    }


    protected void notifyHome() {
        if (null == listener) return;
        // Detaches with the home item from the global order configuration, not with an item this
        // view holds.
        listener.detachState(this, OrderSubmitManager.getOrderConfig().getHomeItem());
    }

    protected void notifyCancel() {
        if (null == listener) return;
        listener.onSubmitSuccess();
    }

    protected void dispatchItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        if (null == listener) return;
        // A level of 0 detaches and any other level attaches; for example, level 2 calls
        // attachState. A null item throws here once a callback is set.
        if (item.level != 0) {
            listener.attachState(this, item);
        } else {
            listener.detachState(this, item);
        }
    }

    @Override
    public void setCallback(SubmitCallback callback) {
        this.listener = callback;
    }

    @Override
    public void setSelectedItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        this.primaryItem = item;
    }

    @Override
    public void setPendingItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        this.secondaryItem = item;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getCurrentItem() {
        return primaryItem;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getDefaultItem() {
        return secondaryItem;
    }

    @Override
    public void bindData(Object tag) {
        // Stores the tag that getPresenterTag returns; nothing else here reads it.
        this.tag = tag;
    }

    @Override
    public SubmitCallback getCallback() {
        return listener;
    }

    @Override
    public HomeMapView getMapView() {
        return mapView;
    }
}
