/*
 * Shows and edits the destination row of the order form, plus a chip that suggests the first
 * cached address. The destination lives in destAddress. It is set by SelectAddressActivity (or
 * CityChoiceActivity in city-choice mode), by tapping the chip, or by setDestAddress, and each
 * pick is forwarded to AddressListener.onAddressChanged. The constructor registers the view on
 * adEventBus, so each OrderStateEvent re-evaluates the chip; the owner must call unregister when
 * done. The chip appears only after setOrderConfig, when the cache is non-empty, the item is a
 * home or call item and the user is logged in.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.common.event.OrderStateEvent;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;

import com.android.volley.VolleyError;

import java.util.List;

@ViewMapping(R.layout.view_end_address)
public class EndAddressView extends FrameLayout implements View.OnClickListener {

    /**
     * Fields marked ViewMapping are filled by ViewMapUtil.map in the constructor, so they are null
     * until that call returns.
     */
    @ViewMapping(R.id.view_end_address)
    private View endAddressContainer;

    @ViewMapping(R.id.tv_end_address)
    private TextView endAddressText;

    @ViewMapping(R.id.view_end_address_line)
    private View endAddressLine;

    /**
     * Suggestion chip; updateSuggestVisibility decides whether it shows, and tapping fl_close
     * hides it.
     */
    @ViewMapping(R.id.fl_sugguest)
    private View suggestLayout;

    @ViewMapping(R.id.fl_close)
    private View closeLayout;

    /**
     * Holds "去: " plus the suggested address name; its maximum width comes from updateMaxWidth.
     */
    @ViewMapping(R.id.tv_force_address_tip)
    private TextView forceAddressTip;

    @ViewMapping(R.id.view_line)
    private View viewLine;

    /**
     * Null until setOrderConfig or refreshCallItem(true); while null the chip stays hidden and a
     * destination tap reports no item source.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem;

    private AddressInfo2 selectedAddress;

    private AddressListener addressListener;

    /**
     * Starts false, so every release on the row shows the city-not-open toast until
     * setCityOpen(true) is called.
     */
    private boolean cityOpen;

    /**
     * 为 true 时点击目的地打开城市选择页
     */
    private boolean useCityChoice;
    private boolean deletable = true;

    public EndAddressView(@NonNull Context context) {
        this(context, null);
    }

    public EndAddressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Must run before any mapped field is touched below, since the mapping assigns them.
        addView(ViewMapUtil.map(this));

        // Pairs with unregister(); while registered the bus delivers OrderStateEvent to onEvent.
        AppGlobals.adEventBus.register(this);

        endAddressContainer.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        initTouchListener();

        setHintColor(true);


        // Deferred until after layout so endAddressText.getWidth() is measured rather than 0, and
        // setOrderConfig may already have run when the chip is evaluated.
        post(new Runnable() {
            @Override
            public void run() {
                updateMaxWidth();
                refreshForceAddress();
            }
        });
    }


    public AddressListener getAddressListener() {
        return addressListener;
    }

    /**
     * Toggles only the divider and the address row; the suggestion chip keeps its own visibility.
     */
    public void setContentVisible(boolean visible) {
        if (visible) {
            viewLine.setVisibility(View.VISIBLE);
            endAddressContainer.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
            endAddressContainer.setVisibility(View.GONE);
        }
    }

    public void unregister() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * Runs on the main thread because refreshForceAddress changes views.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEvent(OrderStateEvent event) {
        refreshForceAddress();
    }


    /**
     * onDismiss is called just before a picker screen opens; onAddressChanged receives every
     * destination chosen through this view.
     */
    public interface AddressListener {
        void onAddressChanged(AddressInfo2 address);

        void onDismiss();
    }

    /**
     * Also clears the text at construction, because destAddress is still null here.
     */
    private void initTouchListener() {
        refreshAddressText();
        endAddressContainer.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release, a closed city gets a toast, then performClick still fires; returning
                // false leaves the event to the view's normal touch handling too.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!cityOpen) {
                        ToastUtil.showMessage("当前城市暂未开通约车");
                    }
                    v.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Open city: clickable background and this view as the click listener. Closed city:
     * transparent background and no listener, so a tap yields only the toast from the touch
     * listener.
     */
    public void setCityOpen(boolean cityOpen) {
        this.cityOpen = cityOpen;

        endAddressContainer.setBackgroundResource(cityOpen ? R.drawable.clickable_bg : R.color.transparent);

        endAddressContainer.setOnClickListener(cityOpen ? this : null);
    }


    public void setHintColor(boolean isCityDisable) {
        if (isCityDisable) {
            endAddressText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        } else {
            endAddressText.setHintTextColor(getContext().getResources().getColor(R.color.gray_ccc));
        }
    }


    /**
     * Notifies the listener first, then opens the picker in MODE_END with the prompt "您要去哪儿". The
     * callback stores the pick, shows it, forwards it and re-evaluates the chip.
     */
    public void openSelectAddress() {
        if (addressListener != null) {
            addressListener.onDismiss();
        }

        SelectAddressActivity.startSelectAddressWithItem(orderConfigItem, "您要去哪儿", SelectAddressActivity.MODE_END, "FROM_ADDRESS_END", new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 address) {
                destAddress = address;
                EndAddressView.this.selectedAddress = address;
                refreshAddressText();

                dispatchAddress(address);

                refreshForceAddress();


            }
        });
    }

    /**
     * Shows the first cached address as the chip only when SubmitOrderConfig.forceEndAddress()
     * holds and the cache is non-empty. updateSuggestVisibility can still hide it (no config, not
     * home/call, logged out), and trackSuggestVisit reports a visit only if the chip ended up
     * visible.
     */
    public void refreshForceAddress() {
        if (SubmitOrderConfig.forceEndAddress()) {
            List<AddressInfo2> addresses = AddressCache.getCurrentAddresses();
            if (addresses != null && addresses.size() > 0) {
                AddressInfo2 address = addresses.get(0);
                forceAddressTip.setText("去: " + address.name);

                updateSuggestVisibility(true, false);

                trackSuggestVisit();
            } else {

                updateSuggestVisibility(false, false);
            }
        } else {
            updateSuggestVisibility(false, false);
        }
    }

    /**
     * The item must not be null, because isHomeItem is called on it right away.
     */
    public void setOrderConfig(SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem) {
        this.orderConfigItem = orderConfigItem;
        orderConfigItem.isHomeItem();
    }

    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * 点击事件：目的地、推荐地址和关闭推荐
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_end_address:
                // Repeated taps in quick succession are dropped before any reporting or
                // navigation.
                if (AppUtil.isFastClick()) {
                    return;
                }

                // A long-distance nearby location is reported as a Remote order with source "0".
                // Otherwise the current item's source and booking type are used, and nothing is
                // reported when the item is null.
                if (AppGlobals.locationApi.getNearbyInfo() != null && AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
                    EventReporter.report("0", OrderType.Remote.getCode(), EventPage.EndAddress.getValue(), EventAction.Click.getValue());
                } else if (orderConfigItem != null) {
                    EventReporter.report(orderConfigItem.source, orderConfigItem.bookingType, EventPage.EndAddress.getValue(), EventAction.Click.getValue());

                }

                // City-choice mode routes to CityChoiceActivity instead of the ordinary address
                // picker.
                if (useCityChoice) {
                    showCitySelector();
                } else {
                    openSelectAddress();
                }
                break;
            case R.id.fl_sugguest:
                // Applies the first cached address as the destination. With an empty cache the
                // destination is untouched, but the click is still reported and the request still
                // sent.
                List<AddressInfo2> addresses = AddressCache.getCurrentAddresses();
                if (addresses != null && addresses.size() > 0) {
                    destAddress = addresses.get(0);
                    refreshAddressText();
                    dispatchAddress(destAddress);
                }
                EventReporter.report(EventPage.DestButton.getValue(), EventAction.Click.getValue());
                sendRequest("1");
                break;

            case R.id.fl_close:
                // Hides the chip only; the current destination is kept.
                suggestLayout.setVisibility(View.GONE);
                EventReporter.report(EventPage.CloseDestButton.getValue(), EventAction.Click.getValue());
                sendRequest("0");
                break;
        }

    }

    /**
     * Requires addressListener, since onDismiss is called on it without a null check. Unlike
     * openSelectAddress, the chip is not re-evaluated after a pick.
     */
    private void showCitySelector() {
        addressListener.onDismiss();

        CityChoiceActivity.startForSelect(orderConfigItem, EditAddressWithCityActivity.AddressMode.DestinationAddress, new SelectAddressActivity.AddressCallback() {
            @Override
            public void onAddressPicked(AddressInfo2 address) {
                destAddress = address;
                refreshAddressText();

                dispatchAddress(destAddress);

            }
        });

    }

    /**
     * The destination shown in the row; null displays empty text and is what show() resets to.
     */
    private AddressInfo2 destAddress;


    /**
     * Leaves room for the address text plus 70dp. For example, screen 1080px, text 300px and
     * density 3 give 1080 - 300 - 210 = 570px.
     */
    private void updateMaxWidth() {
        int mForceTipMaxWidth = ScreenUtil3.getScreenWidth() - endAddressText.getWidth() - DensityUtil.dp2px(getContext(), 70F);
        forceAddressTip.setMaxWidth(mForceTipMaxWidth);
    }

    private void refreshAddressText() {
        if (destAddress != null) {
            bindAddressText(endAddressText, destAddress);
        } else {
            endAddressText.setText("");
        }
    }

    public View getSuggestView() {
        return suggestLayout;
    }

    /**
     * Only true swaps in the call item from OrderSubmitManager's config; the chip is not refreshed
     * here.
     */
    public void refreshCallItem(boolean isRefreshBooking) {
        if (isRefreshBooking) {
            orderConfigItem = OrderSubmitManager.getOrderConfig().getCallItem();
        }
    }

    /**
     * true 表示正在使用城际选择代替原来的目的地
     */
    public void setCityChoiceMode(boolean useCityChoice) {
        this.useCityChoice = useCityChoice;

        refreshAddressText();
    }

    /**
     * An empty address blanks the view; otherwise getDisplayAddress is shown in either mode.
     */
    private void bindAddressText(TextView targetView, AddressInfo2 address) {

        String addShort = address.getDisplayAddress();
        if (address.isEmpty()) {
            targetView.setText("");
        } else if (useCityChoice && !TextUtils.isEmpty(address.getCityName())) {
            targetView.setText(addShort);
        } else {
            targetView.setText(addShort);
        }
    }

    public AddressInfo2 getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(AddressInfo2 destAddress) {
        this.destAddress = destAddress;
        refreshAddressText();
    }

    public void setLineVisibility(boolean visible) {
        if (visible) {
            endAddressLine.setVisibility(View.VISIBLE);
        } else {
            endAddressLine.setVisibility(View.GONE);
        }
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setHintVisible(boolean visible) {
        endAddressText.setHintTextColor(getContext().getResources().getColor(visible ? R.color.gray_ccc : R.color.transparent));
    }

    public void setHint(String hint) {
        endAddressText.setHint(hint);
    }

    /**
     * Resets the form row: clears the destination, shows line and view, and re-evaluates the chip
     * only when asked.
     */
    public void show(boolean showForceDestination) {
        setContentVisible(true);

        setDestAddress(null);
        setLineVisibility(true);

        setVisibility(View.VISIBLE);

        if (showForceDestination) {
            refreshForceAddress();
        }
    }

    /**
     * Hides the chip unless a config item is set, the cache is non-empty, the item is home or
     * call, forceShow is true and the user is logged in. For example, a call item with forceShow
     * true but logged out ends at GONE. sendToServer adds a Visit report, and the width is
     * recomputed because the tip text changed.
     */
    public void updateSuggestVisibility(boolean forceShow, boolean sendToServer) {
        List<AddressInfo2> addresses = AddressCache.getCurrentAddresses();
        if (orderConfigItem == null || addresses == null || addresses.size() == 0) {
            suggestLayout.setVisibility(GONE);
            return;
        }

        if (orderConfigItem.isHomeItem() || orderConfigItem.isCallItem()) {
            if (forceShow && UserSession.isLoggedIn()) {
                suggestLayout.setVisibility(VISIBLE);
                AddressInfo2 address = addresses.get(0);
                forceAddressTip.setText("去: " + address.name);

                if (sendToServer) {
                    EventReporter.report(EventPage.DestButton.getValue(), EventAction.Visit.getValue());
                }

                updateMaxWidth();

            } else {
                suggestLayout.setVisibility(GONE);
            }
        } else {
            suggestLayout.setVisibility(GONE);
        }
    }

    /**
     * 发起请求，"1" 表示点击推荐地址，"0" 表示关闭推荐
     */

    private void sendRequest(String isClick) {
        // Fire-and-forget: success and error are both ignored and the UI never waits for the
        // reply.
        ApiRequests.getAddressStrategy(isClick, new ResponseListener<String>() {
            @Override
            public void onSuccess(RequestHandle handle, String response) {
                // do nothing
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // do nothing
            }
        });
    }

    /**
     * Reports a Visit only while the chip is actually visible.
     */
    public void trackSuggestVisit() {
        if (suggestLayout.getVisibility() == View.VISIBLE) {
            EventReporter.report(EventPage.DestButton.getValue(), EventAction.Visit.getValue());
        }
    }

    /**
     * addressListener must be set before any address is picked, since it is called without a null
     * check.
     */
    public void dispatchAddress(AddressInfo2 address) {
        this.addressListener.onAddressChanged(address);
    }
}
