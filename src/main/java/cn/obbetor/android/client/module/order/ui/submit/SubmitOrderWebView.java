/*
 * Holds the submit-order state that a web-page order form needs under the SubmitOrderCore
 * contract, without computing anything itself. The setters store the callback, the map view, the
 * bound payload and two config items, and the matching getters return them unchanged:
 * setSelectedItem feeds getCurrentItem, setPendingItem feeds getDefaultItem, and bindData feeds
 * getPresenterTag. Every status query returns a fixed answer: status 0, not submittable, not
 * valid, not active, no pending order and null pay types. The reset, refresh, busy, cache and
 * release hooks have empty bodies.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;
import cn.obbetor.android.client.ui.view.HomeMapView;

public class SubmitOrderWebView extends EDJBaseWebView implements SubmitOrderCore {

    /**
     * Whatever bindData last received; getPresenterTag returns it as is.
     */
    protected Object payload;
    protected SubmitCallback callback;
    /**
     * Set through setSelectedItem and read back by getCurrentItem.
     */
    protected SubmitOrderConfig.SubmitOrderConfigItem sourceItem;
    /**
     * Set through setPendingItem and read back by getDefaultItem, so the pending item also serves
     * as the default item.
     */
    protected SubmitOrderConfig.SubmitOrderConfigItem bookingItem;
    private HomeMapView mapView;

    public SubmitOrderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colors the base class's webView field from R.color.bg_f7f7f7; this runs after super,
        // which must already have set that field.
        webView.setBackgroundColor(context.getResources().getColor(R.color.bg_f7f7f7));
    }

    @Override
    public void setPendingItem(SubmitOrderConfig.SubmitOrderConfigItem config) {
        this.bookingItem = config;
    }

    @Override
    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void reset() {
        
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public HomeMapView getMapView() {
        return mapView;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void bindData(Object object) {
        this.payload = object;
    }

    @Override
    public Object getPresenterTag() {
        return payload;
    }

    @Override
    public void setSelectedItem(SubmitOrderConfig.SubmitOrderConfigItem config) {
        this.sourceItem = config;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getCurrentItem() {
        return sourceItem;
    }

    @Override
    public SubmitOrderConfig.SubmitOrderConfigItem getDefaultItem() {
        return bookingItem;
    }

    @Override
    public SubmitCallback getCallback() {
        return callback;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public boolean canSubmit() {
        return false;
    }

    @Override
    public void setBusy(boolean isBusy) {

    }

    @Override
    public boolean hasPendingOrder() {
        return false;
    }

    @Override
    public void setPayType(AddressInfo2 payType) {

    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public AddressInfo2 getPayType() {
        return null;
    }

    @Override
    public AddressInfo2 getDefaultPayType() {
        return null;
    }

}
