/*
 * Contract for an order-submission component driven through a SubmitCallback. It holds a map view,
 * default, selected and pending config items and a pay type, and reports readiness through
 * isValid, canSubmit and getStatus.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.view.HomeMapView;

public interface SubmitOrderCore {

    public Object getPresenterTag();

    public void bindData(Object data);

    public HomeMapView getMapView();

    public void setCallback(SubmitCallback callback);

    public boolean isActive();

    public void refreshView();

    public void setMapView(HomeMapView mapView);

    public SubmitOrderConfig.SubmitOrderConfigItem getCurrentItem();

    public SubmitOrderConfig.SubmitOrderConfigItem getDefaultItem();

    public SubmitCallback getCallback();

    public void setBusy(boolean value);

    public boolean isValid();

    public void setSelectedItem(SubmitOrderConfig.SubmitOrderConfigItem selectedItem);

    /**
     * The pending item is the kind of value SubmitCallback.attachState and detachState receive
     * together with the core.
     */
    public void setPendingItem(SubmitOrderConfig.SubmitOrderConfigItem pendingItem);

    public void reset();

    public void setPayType(AddressInfo2 payType);

    public AddressInfo2 getPayType();

    public AddressInfo2 getDefaultPayType();

    public void release();

    public void clearCache();

    public void onRefresh();

    public int getStatus();

    public boolean canSubmit();

    public boolean hasPendingOrder();
}
