/*
 * Two-row address panel for order submission that holds a start and an end address per instance.
 * The start address is seeded from the price API or the preferred location at construction and on
 * each LocationChangedEvent; the end address comes from the class-wide defaultAddress. Tapping a
 * row opens a picker whose screen depends on showDetail. Each result is stored, redrawn and
 * reported with both addresses through AddressChangeListener.onAddressesChanged. The listener must
 * be set before the start row or the call icon can be tapped, and onDetach undoes the event-bus
 * registration.
 */
package cn.obbetor.android.client.module.order.ui.submit;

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
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.biz.address.event.LocationChangedEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

@ViewMapping(R.layout.view_submit_order_address)
public class SubmitOrderAddressView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.tv_start_address)
    private TextView startText;
    @ViewMapping(R.id.tv_end_address)
    private TextView endText;
    @ViewMapping(R.id.iv_daijiao)
    private ImageView callIcon;

    @ViewMapping(R.id.view_start_address)
    protected View startContainer;
    @ViewMapping(R.id.view_end_address)
    protected View endContainer;

    private AddressChangeListener listener;

    private AddressInfo2 startAddress;
    private AddressInfo2 endAddress;

    private static AddressInfo2 defaultAddress;

    private boolean showDetail = false;
    private boolean locating = false;
    private boolean showCallIcon = true;

    public SubmitOrderAddressView(Context context) {
        this(context, null);
    }

    public SubmitOrderAddressView(Context context, AttributeSet attrs) {
        // This two-argument constructor, the one used when inflating from XML, passes false, so
        // the call icon starts hidden; the constructor argument always overwrites the field's
        // initial true.
        this(context, attrs, false);
    }

    public SubmitOrderAddressView(Context context, AttributeSet attrs, boolean showCallIcon) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        // Assigned before initDefaults, which reads it to set the call icon's visibility.
        this.showCallIcon = showCallIcon;
        initDefaults();
        fillDefaultEnd();
        AppGlobals.eventBus.register(this);
        startContainer.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        endContainer.setOnClickListener(this);
        // Installs the default end hint, since no custom text is given.
        setEndHint(true, null);
    }

    private void fillDefaultEnd() {
        // Fills only a missing end, so an end that is already set is kept.
        if (endAddress == null) endAddress = defaultAddress;
        refreshEnd();
    }

    public void setStartClickable(boolean clickable) {
        // Making a row unclickable drops both its highlight background and its click listener;
        // passing true restores both, with this view as the listener.
        startContainer.setBackgroundResource(clickable ? R.drawable.clickable_bg : R.color.transparent);
        startContainer.setOnClickListener(clickable ? this : null);
    }

    public void setEndClickable(boolean clickable) {
        endContainer.setBackgroundResource(clickable ? R.drawable.clickable_bg : R.color.transparent);
        endContainer.setOnClickListener(clickable ? this : null);
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
        refreshStart();
        refreshEnd();
    }

    public void startLocatingState() {
        locating = true;
        refreshStart();
    }

    public void stopLocatingState() {
        locating = false;
        refreshStart();
    }

    private void launchSelectStart() {
        // onDismiss runs first and needs a listener. The picked result replaces startAddress and
        // is reported together with the current end.
        listener.onDismiss();
        String hint = getContext().getString(R.string.txt_input_address_start);
        SelectAddressActivity.startSelectAddress(hint, SelectAddressActivity.MODE_START, "FROM_ADDRESS_START", new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 result) {
                startAddress = result;
                refreshStart();
                notifyListener();
            }
        });
    }

    private void launchEditStart() {
        AddressInfo2 oldAddress = startAddress;
        String hint = getContext().getString(R.string.txt_input_address_start);
        // Editing starts from the current start address, or from the price API's current address
        // when the start is missing or fails isValid; startAddress changes only when a result
        // arrives.
        if (oldAddress == null || !oldAddress.isValid()) {
            oldAddress = AppGlobals.priceApi.getCurrentAddress();
        }
        listener.onDismiss();
        EditAddressWithCityActivity.start(hint, oldAddress, EditAddressWithCityActivity.AddressMode.StartAddress, new ResultCallback<AddressInfo2>() {
            @Override
            public void onResult(AddressInfo2 result) {
                startAddress = result;
                refreshStart();
                notifyListener();
            }
        });
    }

    public void launchSelectEnd() {
        // Only this launcher and notifyListener allow a missing listener. The other launchers and
        // the call icon use it directly.
        if (listener != null) listener.onDismiss();
        SelectAddressActivity.startSelectAddress(getContext().getString(R.string.txt_input_address_end), SelectAddressActivity.MODE_END, "FROM_ADDRESS_END", new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 result) {
                endAddress = result;
                // The static hook runs before the end text is redrawn and before listeners hear of
                // the change.
                SubmitOrderAddressView.onAddressPicked(result);
                refreshEnd();
                notifyListener();
            }
        });
    }

    // Hook invoked whenever a destination is picked; does nothing.
    public static void onAddressPicked(AddressInfo2 addressInfo) {
    }

    private void launchCityChoice() {
        listener.onDismiss();
        // The city picker gets null as its first argument and, like the end search, stores its
        // result as the new end.
        CityChoiceActivity.startForSelect(null, EditAddressWithCityActivity.AddressMode.DestinationAddress, new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 result) {
                endAddress = result;
                SubmitOrderAddressView.onAddressPicked(result);
                refreshEnd();
                notifyListener();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_start_address:
                // Both rows report with the fixed source "0" and booking type "01001" whatever the
                // order.
                EventReporter.report("0", "01001", EventPage.StartAddress.getValue(), EventAction.Click.getValue());
                // showDetail picks the screen. When true, the start row opens the editor with city
                // and the end row opens the city picker; when false, either row opens the address
                // search.
                if (showDetail) {
                    launchEditStart();
                } else {
                    launchSelectStart();
                }
                break;
            case R.id.view_end_address:
                EventReporter.report("0", "01001", EventPage.EndAddress.getValue(), EventAction.Click.getValue());
                if (showDetail) {
                    launchCityChoice();
                } else {
                    launchSelectEnd();
                }
                break;
            case R.id.iv_daijiao:
                listener.onCallClick();
                break;
        }
    }

    public void onDetach() {
        // Only unregisters; unlike in StartAddressView, the addresses belong to the instance and
        // are kept.
        AppGlobals.eventBus.unregister(this);
    }

    public void initDefaults() {
        // Location events rerun this, so a location change resets the call icon to the
        // constructor's choice and undoes setCallIconVisible.
        if (showCallIcon) {
            callIcon.setVisibility(VISIBLE);
        } else {
            callIcon.setVisibility(GONE);
        }
        // Seeds only a missing start, trying the price API before the preferred address; if both
        // are null the start stays null.
        if (null == startAddress) {
            if (AppGlobals.priceApi.getCurrentAddress() != null) {
                startAddress = AppGlobals.priceApi.getCurrentAddress();
            } else if (LocationManager2.getInstance().getPreferredAddress() != null) {
                startAddress = LocationManager2.getInstance().getPreferredAddress();
            }
        }
        refreshStart();
    }

    private void refreshStart() {
        if (locating) {
            startText.setText("正在获取当前位置");
            return;
        }
        // With no start address and no locating, the text stays as it was, so a placeholder
        // written while locating remains after stopLocatingState.
        if (startAddress != null) {
            bindAddress(startText, startAddress);
        }
    }

    private void refreshEnd() {
        if (null != endAddress) {
            bindAddress(endText, endAddress);
        } else {
            // Clearing the text lets the end hint show.
            endText.setText("");
        }
    }

    private void notifyListener() {
        // Both addresses are reported on every change, and either of them may be null.
        if (listener != null) listener.onAddressesChanged(startAddress, endAddress);
    }

    public void setCallIconVisible(boolean show) {
        callIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public AddressInfo2 getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(AddressInfo2 address) {
        this.startAddress = address;
        refreshStart();
    }

    public AddressInfo2 getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(AddressInfo2 address) {
        this.endAddress = address;
        // Runs the same static hook as a picked destination but, unlike a pick, does not notify
        // the listener.
        onAddressPicked(address);
        refreshEnd();
    }

    public AddressChangeListener getListener() {
        return listener;
    }

    public void setListener(AddressChangeListener listener) {
        this.listener = listener;
    }

    public interface AddressChangeListener {

        void onDismiss();

        void onAddressesChanged(AddressInfo2 start, AddressInfo2 end);

        void onCallClick();
    }

    public void setEndHint(boolean enabled, String text) {
        if (enabled) {
            endText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        } else {
            endText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        }
        // A null or empty text falls back to the default hint "您要去哪儿".
        text = TextUtils.isEmpty(text) ? "您要去哪儿" : text;
        endText.setHint(text);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAddressEvent(LocationChangedEvent event) {
        initDefaults();
    }

    private void bindAddress(TextView address, AddressInfo2 addressInfo) {
        String addr = addressInfo.getName();
        // Empty addresses show blank text; the name is read above before this check.
        if (addressInfo.isEmpty()) {
            address.setText("");
            return;
        }
        if (showDetail && !TextUtils.isEmpty(addressInfo.getDetail())) {
            address.setText(addr);
        } else {
            address.setText(addr);
        }
    }


}
