package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

/**
 * Screen-side hooks that a SubmitOrderCore reports to. attachState and detachState hand over the
 * core with its pending config item.
 */
public interface SubmitCallback {
    public void showToast(String message, boolean isShort);

    public void showMessage(String message);

    public void hideLoading();

    public void setLoading(boolean isLoading);

    public void onSubmitStart();

    public void onStateAttached(SubmitOrderCore core);

    public void attachState(SubmitOrderCore core, SubmitOrderConfig.SubmitOrderConfigItem pendingItem);

    public void detachState(SubmitOrderCore core, SubmitOrderConfig.SubmitOrderConfigItem pendingItem);

    public void onSubmitSuccess();

    public void onPayTypeSelected(AddressInfo2 payType);

    /** Text for the host's confirm action; hosts without one ignore it. */
    default void setConfirmText(String text) {
    }

    /** The order view went back to its empty state. */
    default void onReset() {
    }

}
