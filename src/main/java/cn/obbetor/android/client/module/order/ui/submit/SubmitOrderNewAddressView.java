/*
 * Address input for the new submit-order panel, showing a start line, an end line and a call icon.
 * The start address is filled from the price API's location address, or its current address,
 * whenever it is still empty, including after each LocationChangedEvent. Clicks open either search
 * pickers or city-aware pickers, depending on cityMode. Each picker callback stores the address,
 * redraws its text and reports both addresses to the AddressSelectionListener. Setting an address
 * from code only redraws it and does not notify the listener.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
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
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.biz.address.event.LocationChangedEvent;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/**
 * 新提单的页面，带有输入框样式的地址输入
 */
@ViewMapping(R.layout.view_submit_new_order_address)
public class SubmitOrderNewAddressView extends FrameLayout implements View.OnClickListener {

    public static void setDefaultAddress(AddressInfo2 address) {
    }

    public interface AddressViewCallback {
        void onLayoutChanged();
    }

    public interface AddressSelectionListener {
        void onAddressesChanged(AddressInfo2 start, AddressInfo2 end);

        void onPickerOpening();

        void onCallClicked();

    }

    public SubmitOrderNewAddressView(Context context, AttributeSet as) {
        super(context, as);
        addView(ViewMapUtil.map(this));
        loadStartAddress();
        loadEndAddress();
        AppGlobals.eventBus.register(this);

        startAddressLine.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        endAddressLine.setOnClickListener(this);
        // A null city name shows the default hint.
        setEndHint(null);
    }

    public void release() {
        AppGlobals.eventBus.unregister(this);
    }

    public void setCityMode(boolean isCityMode) {
        // Both texts are redrawn at once, since bindAddressText reads cityMode.
        this.cityMode = isCityMode;
        refreshStartText();
        refreshEndText();
    }

    public void setRouteMode(boolean isRouteMode) {
        // The address line, divider and end line are shown or hidden together; calloutCallback,
        // when set, is told the layout changed.
        addressLineView.setVisibility(isRouteMode ? VISIBLE : GONE);
        divider.setVisibility(isRouteMode ? VISIBLE : GONE);
        endAddressLine.setVisibility(isRouteMode ? VISIBLE : GONE);
        if (calloutCallback != null) {
            calloutCallback.onLayoutChanged();
        }
    }

    public void setCallIconVisible(boolean cityMode) {
        callIcon.setVisibility(cityMode ? VISIBLE : GONE);
    }

    public void startLocating() {
        // While locating is true, the start text shows a placeholder instead of any address.
        this.locating = true;
        refreshStartText();
    }

    public void stopLocating() {
        this.locating = false;
        refreshStartText();
    }

    private boolean cityMode = false;

    private boolean locating = false;

    @ViewMapping(R.id.view_start_address)
    private View startAddressLine;

    @ViewMapping(R.id.view_end_address)
    private View endAddressLine;

    @ViewMapping(R.id.tv_start_address)
    private TextView startAddressText;

    @ViewMapping(R.id.tv_end_address)
    private TextView endAddressText;

    @ViewMapping(R.id.view_line)
    private View divider;

    @ViewMapping(R.id.iv_daijiao)
    private ImageView callIcon;

    @ViewMapping(R.id.view_address_line)
    private View addressLineView;

    private AddressInfo2 startAddress;

    private AddressInfo2 endAddress;

    private AddressSelectionListener listener;

    private AddressViewCallback calloutCallback;

    public AddressInfo2 getStartAddress() {
        return startAddress;
    }

    /**
     * Only redraws the text; the listener is not called, so BaseNewSubmitOrderView.setStartAddress
     * can request the estimate itself without a callback loop.
     */
    public void setStartAddress(AddressInfo2 start) {
        this.startAddress = start;
        refreshStartText();
    }

    public void setEndAddress(AddressInfo2 end) {
        this.endAddress = end;
        setDefaultAddress(end);
        refreshEndText();
    }

    public AddressInfo2 getEndAddress() {
        return endAddress;
    }

    public AddressSelectionListener getListener() {
        return listener;
    }

    public void setListener(AddressSelectionListener listener) {
        this.listener = listener;
    }

    public void setStartBackground(boolean nowCanClick) {
        // true gives the start line the half-radius clickable background; false gives the plain
        // clickable background.
        startAddressLine.setBackgroundResource(nowCanClick ? R.drawable.clickable_bg_half_radius : R.drawable.clickable_bg);
    }

    public void setEndHint(String cityName) {
        endAddressText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        String hint = TextUtils.isEmpty(cityName) ? "您要去哪儿" : cityName;
        endAddressText.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped so that a picker is not opened twice.
        if (AppUtil.isFastClick()) {
            return;
        }
        // The listener must be set before any click, since every branch here calls it.
        switch (v.getId()) {
            case R.id.view_start_address:
                if (cityMode) {
                    openStartAddressEdit();
                } else{
                    openStartAddressSearch();
                }
                break;
            case R.id.iv_daijiao:
                listener.onCallClicked();
                break;
            case R.id.view_end_address:
                if (cityMode) {
                    openDestinationCityChoice();
                }
                else {
                    openEndAddressSearch();
                }
                break;
        }
    }


    @Event(runOn = ThreadType.MAIN)
    public void onDefaultAddressEvent(LocationChangedEvent e) {
        loadStartAddress();
    }

    private void loadStartAddress() {
        if (startAddress == null) {
            // The location address takes priority; the current address is used only when there is
            // no location address.
            if (AppGlobals.priceApi.getLocationAddress() != null) {
                startAddress = AppGlobals.priceApi.getLocationAddress();
            } else if (AppGlobals.priceApi.getCurrentAddress() != null) {
                startAddress = AppGlobals.priceApi.getCurrentAddress();
            }
        }
        refreshStartText();
    }

    private void loadEndAddress() {
        if (endAddress == null) {
            endAddress = defaultAddress;
        }
        refreshEndText();
    }

    private void openStartAddressSearch() {
        listener.onPickerOpening();
        SelectAddressActivity.startSelectAddress(getContext().getString(R.string.txt_input_address_start), SelectAddressActivity.MODE_START, "FROM_ADDRESS_START", new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 address) {
                startAddress = address;
                refreshStartText();
                notifyAddressChanged();
            }
        });
    }

    private void openStartAddressEdit() {
        AddressInfo2 def = startAddress;
        String hint = getContext().getString(R.string.txt_input_address_start);
        // When the start is missing or invalid, the editor opens on the location address instead.
        if (def == null || !def.isValid()) {
            def = AppGlobals.priceApi.getLocationAddress();
        }
        // The listener hears about the picker before it opens; the picked address arrives later
        // through the callback.
        listener.onPickerOpening();
        EditAddressWithCityActivity.start(hint, def, EditAddressWithCityActivity.AddressMode.StartAddress, new ResultCallback<AddressInfo2>() {
            @Override
            public void onResult(AddressInfo2 address) {
                startAddress = address;
                refreshStartText();
                notifyAddressChanged();
            }
        });
    }

    private void openEndAddressSearch() {
        listener.onPickerOpening();
        SelectAddressActivity.startSelectAddress(getContext().getString(R.string.txt_input_address_end), SelectAddressActivity.MODE_END, "FROM_ADDRESS_END", new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 address) {
                endAddress = address;
                setDefaultAddress(endAddress);
                refreshEndText();
                notifyAddressChanged();
            }
        });
    }

    private void openDestinationCityChoice() {
        listener.onPickerOpening();
        CityChoiceActivity.startForSelect(null, EditAddressWithCityActivity.AddressMode.DestinationAddress, new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 address) {
                endAddress = address;
                setDefaultAddress(endAddress);
                refreshEndText();
                notifyAddressChanged();
            }
        });
    }

    private static AddressInfo2 defaultAddress = null;

    /**
     * Order of checks: the locating placeholder first, then the start address, then blank text.
     */
    private void refreshStartText() {
        if (locating) {
            startAddressText.setText("正在获取当前位置");
        } else if (startAddress != null) {
            bindAddressText(startAddressText, startAddress);
        } else {
            startAddressText.setText("");
        }
    }

    private void refreshEndText() {
        if (endAddress != null) {
            bindAddressText(endAddressText, endAddress);
        } else {
            endAddressText.setText("");
        }
    }

    private void bindAddressText(TextView textView, AddressInfo2 address) {
        String formattedAddress = address.getDisplayAddress();
        // An empty address shows blank text rather than its display string.
        if (address.isEmpty()) {
            textView.setText("");
        } else if (cityMode && !TextUtils.isEmpty(address.getCityName())) {
            textView.setText(formattedAddress);
        } else {
            textView.setText(formattedAddress);
        }
    }



    private void notifyAddressChanged() {
        // Both addresses are always sent, even when only one changed, so the receiver can compare
        // each.
        listener.onAddressesChanged(startAddress, endAddress);
    }
}
