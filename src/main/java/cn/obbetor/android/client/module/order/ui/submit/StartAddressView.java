/*
 * Start-address row of the order screen: it shows the pickup address, opens the address picker on
 * tap, and forwards call-icon and multi-driver taps to listeners. The address lives in the static
 * currentAddress, which all instances share. It is seeded from the price API or the preferred
 * location on construction and on each LocationChangedEvent, replaced by picker results, and
 * cleared in onDetach. Callers should set the AddressListener, the MultiDriverListener and the
 * order item before the user can tap, because the click paths use them without null checks. They
 * must also call onDetach to undo the event-bus registration.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.biz.address.event.LocationChangedEvent;
import cn.obbetor.android.client.biz.address.event.PaymentTipEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

@ViewMapping(R.layout.view_start_address)
public class StartAddressView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.tv_start_address)
    private TextView addressText;
    @ViewMapping(R.id.view_start_address)
    private View container;
    @ViewMapping(R.id.iv_daijiao)
    private ImageView callIcon;
    @ViewMapping(R.id.view_start_address_line)
    private View divider;
    @ViewMapping(R.id.view_call_multi_driver)
    private SelectDriverView952 multiDriverView;


    private AddressListener listener;
    /**
     * Static, so every instance and outside code read and write the same address, and onDetach on
     * one instance clears it for all of them.
     */
    public static AddressInfo2 currentAddress;
    private SubmitOrderConfig.SubmitOrderConfigItem orderItem;
    private MultiDriverListener callback;

    private boolean showDetail = false;
    /**
     * While true, refreshText shows the locating placeholder instead of any address; startLocating
     * and stopLocating toggle it.
     */
    private boolean locating = false;
    private boolean longDistance = false;

    public StartAddressView(@NonNull Context context) {
        this(context, null);
    }

    public StartAddressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        // Registration lets onAddressEvent receive location events; onDetach is the only place
        // that undoes it.
        AppGlobals.eventBus.register(this);
        // Runs after the mapping call above because refreshText writes to addressText.
        loadDefaultAddress();
        container.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        multiDriverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is used without a null check, so setCallback must be called before
                // this view can be tapped.
                callback.onMultiDriverClick();
            }
        });
    }

    private void loadDefaultAddress() {
        // Seeds only when no address is set, so a picked or assigned address survives location
        // events. The price API's address wins over the preferred address, and if both are null
        // the address stays null and the text is cleared.
        if (currentAddress == null) {
            if (AppGlobals.priceApi.getCurrentAddress() != null) {
                currentAddress = AppGlobals.priceApi.getCurrentAddress();
            } else if (LocationManager2.getInstance().getPreferredAddress() != null) {
                currentAddress = LocationManager2.getInstance().getPreferredAddress();
            }
        }
        refreshText();
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
        refreshText();
    }

    public void setHalfRadiusBackground(boolean halfRadius) {
        container.setBackgroundResource(halfRadius ? R.drawable.clickable_bg_half_radius : R.drawable.clickable_bg);
    }

    public void setLongDistance(boolean longDistance) {
        this.longDistance = longDistance;
    }

    public void setCallIconVisible(boolean show) {
        callIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisible(boolean show) {
        if (show) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    public void startLocating() {
        locating = true;
        refreshText();
    }

    public void stopLocating() {
        locating = false;
        refreshText();
    }

    private void launchSelectAddress() {
        // Needs a listener, because onDismiss runs before the picker opens. The picked result
        // replaces the shared address, is redrawn and is reported through onAddressSelected.
        listener.onDismiss();
        String hint = getContext().getString(R.string.txt_input_address_start);
        SelectAddressActivity.startSelectAddressWithItem(orderItem, hint, SelectAddressActivity.MODE_START, "FROM_ADDRESS_START", new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 result) {
                currentAddress = result;
                refreshText();
                notifyAddressChanged();
            }
        });
    }

    private void launchEditAddress() {
        AddressInfo2 oldAddress = currentAddress;
        String hint = getContext().getString(R.string.txt_input_address_start);
        if (oldAddress == null || !oldAddress.isValid()) {
            oldAddress = AppGlobals.priceApi.getCurrentAddress();
        }
        listener.onDismiss();
        EditAddressWithCityActivity.start(hint, oldAddress, EditAddressWithCityActivity.AddressMode.StartAddress, new ResultCallback<AddressInfo2>() {
            @Override
            public void onResult(AddressInfo2 result) {
                currentAddress = result;
                refreshText();
                notifyAddressChanged();
            }
        });
    }

    private void refreshText() {
        // Locating takes priority, so an address set while locating does not show until
        // stopLocating calls this again.
        if (locating) {
            addressText.setText("正在获取当前位置");
            return;
        }
        if (currentAddress != null) {
            bindAddress(addressText, currentAddress);
        } else {
            addressText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // A tap that AppUtil.isFastClick flags is dropped entirely, including the tracking report.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_start_address:
                // For a remote current order, the report uses source "0" and the remote order
                // code. Otherwise it reads orderItem, which must then not be null.
                if (EDJApp.getInstance().getLocationService().getCurrentOrder() != null && EDJApp.getInstance().getLocationService().getCurrentOrder().isRemoteFlag()) {
                    EventReporter.report("0", OrderType.Remote.getCode(),
                            EventPage.StartAddress.getValue(), EventAction.Click.getValue());
                } else {
                    EventReporter.report(orderItem.source, orderItem.bookingType, EventPage.StartAddress.getValue(), EventAction.Click.getValue());
                }
                // The authentication check runs before getUserInfo. When the signed-in phone
                // matches the contact phone in sure-submit mode, a PaymentTipEvent with null is
                // posted and show_choose_payment_tips is saved as false before the picker opens.
                if (SubmitNeedEndAddressView.isSureSubmitMode && UserSession.isAuthenticated() && SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                    AppGlobals.eventBus.post(new PaymentTipEvent(null));
                    AppGlobals.appPrefs.edit().putBoolean("show_choose_payment_tips", false).apply();
                }
                launchSelectAddress();
                break;
            case R.id.iv_daijiao:
                listener.onCallClick();
                break;
        }
    }

    /**
     * Clearing the static address here affects every instance; unregistering pairs with the
     * constructor's registration.
     */
    public void onDetach() {
        currentAddress = null;
        AppGlobals.eventBus.unregister(this);
    }

    public void setOrderItem(SubmitOrderConfig.SubmitOrderConfigItem orderItem) {
        this.orderItem = orderItem;
    }

    public void setCallback(MultiDriverListener callback) {
        this.callback = callback;
    }

    public void setMultiDriverVisible(boolean visible) {
        if (visible) {
            multiDriverView.setVisibility(VISIBLE);
            // Left padding stays 35dp. Right padding is 100dp while the multi-driver view is
            // visible and 13dp when it is gone, converted to pixels against the application
            // context.
            addressText.setPadding(DensityUtil.dp2px(EDJApp.getInstance(), 35), 0, DensityUtil.dp2px(EDJApp.getInstance(), 100), 0);
        } else {
            multiDriverView.setVisibility(GONE);
            addressText.setPadding(DensityUtil.dp2px(EDJApp.getInstance(), 35), 0, DensityUtil.dp2px(EDJApp.getInstance(), 13), 0);
        }
    }

    public void setMultiDriverText(String text) {
        multiDriverView.setCallText(text);
    }

    public void setCallMode(boolean callMode) {
        // false leaves the current order item unchanged; true replaces it with the call item from
        // the global order configuration.
        if (!callMode) return;
        orderItem = OrderSubmitManager.getOrderConfig().getCallItem();
    }

    public void showCalling(boolean calling) {
        // true makes the whole row visible and sets the caption. false never hides anything and
        // only reveals the call icon when the order item is a home or multi item.
        if (calling) {
            setVisibility(VISIBLE);
            setMultiDriverText("叫多名司机");
        } else if (orderItem != null && (orderItem.isHomeItem() || orderItem.isMulti())) {
            setCallIconVisible(true);
        }
    }

    private void notifyAddressChanged() {
        listener.onAddressSelected(currentAddress);
    }

    public void setAddress(AddressInfo2 address) {
        // Unlike a picker result, this does not notify the listener.
        currentAddress = address;
        refreshText();
    }

    public AddressInfo2 getAddress() {
        return currentAddress;
    }

    public AddressListener getListener() {
        return listener;
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAddressEvent(LocationChangedEvent event) {
        loadDefaultAddress();
    }

    private void bindAddress(TextView address, AddressInfo2 addressInfo) {
        String addr = addressInfo.getName();
        // Empty addresses are checked here, so they display blank text; the name is read above
        // before this check.
        if (addressInfo.isEmpty()) {
            address.setText("");
            return;
        }
        if(this.showDetail&&!TextUtils.isEmpty(addressInfo.getDetail())) {
            address.setText(addr);
        }
        else {
            address.setText(addr);
        }
    }


    /**
     * onDismiss fires before the picker opens, onAddressSelected fires after a pick with the
     * shared address, and onCallClick fires when the call icon is tapped.
     */
    public interface AddressListener {

        void onDismiss();

        void onAddressSelected(AddressInfo2 address);

        void onCallClick();
    }

    public interface MultiDriverListener {
        void onMultiDriverClick();
    }
}
