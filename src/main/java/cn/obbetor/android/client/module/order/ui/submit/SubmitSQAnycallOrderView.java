/*
 * Drives the instant car-hailing submit panel: once both addresses exist it swaps the address view
 * for a car-group picker and asks ShouqiApi.estimatePrice for the selected group's fare, keeping
 * the prediction, its price mark (bookingCode) and amount (fareText). Tapping submit runs the
 * OrderGuard checks and may show a config-driven notice dialog. It then fetches pay types and
 * opens EDJPaymentActivity with a PayCallback. Payment is detected either by onPaySuccess or by a
 * Timer that polls PayApi.queryPayStatus, and both paths call placeOrder, which creates the order
 * and opens the order screen. The constructor registers on adEventBus and release unregisters it;
 * events reset the panel, re-estimate after a failed order, reopen the last order after WeChat
 * pay, or stop polling.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.module.payment.PayCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.order.model.StatusResponse;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.core.config2.model.DynamicConfig;
import cn.obbetor.android.client.eventbus.events.OrderFailedEvent;
import cn.obbetor.android.client.core.event.PaymentCancelEvent;
import cn.obbetor.android.client.core.event.ReturnHomeEvent;
import cn.obbetor.android.client.core.event.WxPayFinishEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.shouqi.order.OrderNavigator;
import cn.obbetor.android.client.shouqi.refresh.SQGroupListCache;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SQSubmitAddressModel;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.module.shouqi.api.response.SQFarePredictionResponse;
import cn.obbetor.android.client.module.shouqi.api.response.SQGroupListResponse;
import cn.obbetor.android.client.module.shouqi.api.response.SQInstantOrderResponse;
import cn.obbetor.android.client.module.shouqi.data.OrderRoute;
import cn.obbetor.android.client.module.shouqi.ui.submit.SQCarGroupSelectView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.OrderGuard;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 即时用车下单view，下单前先预估价格
 */
@ViewMapping(R.layout.view_submit_sq_anycall_order)
public class SubmitSQAnycallOrderView extends BaseSubmitOrderView implements android.view.View.OnClickListener {

    /**
     * Car-group picker; placeOrder reads its price tag and price text, the fee-estimate click
     * reads its selected code, and updateViewVisibility reads its selected name.
     */
    @ViewMapping(R.id.cargroup_select_view)
    private SQCarGroupSelectView carGroupSelectView;

    @ViewMapping(R.id.btn_submit)
    private TextView submitButton;

    /**
     * Backing list for the picker. It is null until setupListeners creates it and is refilled from
     * the cache in loadCarGroups; picker page positions index into it.
     */
    private List<SQCarGroupSelectView.CarGroupItem> carGroups;
    /**
     * Set to the first cached group on load and to the paged-to group on selection; the price
     * click does nothing while it is null.
     */
    private SQCarGroupSelectView.CarGroupItem selectedCarGroup = null;
    /**
     * pollTask and pollTimer are created together in onPrePay, and every stop path cancels and
     * nulls both. The null check on pollTask in onPrePay keeps a second timer from starting.
     */
    private PaymentStatusTask pollTask = null;
    private Timer pollTimer = null;
    /**
     * Order id handed to onPrePay; each poll tick reads it when it queries the payment status.
     */
    private String paymentOrderId = "";
    /**
     * Last successful fare estimate. Both estimate methods null it before sending a request and
     * again on error, so confirmBooking refuses to pay while an estimate is in flight or has
     * failed.
     */
    private SQFarePredictionResponse farePrediction;
    /**
     * Car type from the last estimateFare call, recorded even when that call returns early; used
     * to re-estimate after a failed order and by onOrderFailedEvent as a sign that a type was
     * chosen.
     */
    private String selectedCarType = "";
    /**
     * Price mark from the last successful estimate; it is sent as the payment extra and as the
     * first createOrder argument.
     */
    private String bookingCode = "";
    private String fareText = "";
    /**
     * These three keys live in appConfigPrefs: the day string of the last notice shown, the user's
     * opt-out flag, and the notice content last seen.
     */
    public static final String LAST_DIALOG_TIME_KEY = "last_dialog_time";
    public static final String TIPS_NO_AGAIN_KEY =  "tips_no_again";
    public static final String SQ_DIALOG_CONTENT_KEY = "sq_dialog_content";

    public SubmitSQAnycallOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        AppGlobals.adEventBus.register(this);
        setupListeners();
    }

    /**
     * Returns true only when both OrderGuard checks and checkOrderLimit pass; && short-circuits,
     * so later checks are skipped after the first failure.
     */
    private boolean refreshContactPhone() {
        boolean ok = OrderGuard.ensureNoPendingSqOrder() && OrderGuard.ensureNoPendingOrder()
                && checkOrderLimit();
        return ok;
    }

    /**
     * Static, so it is shared by every instance; set when an order succeeds and read by
     * onWxPayFinished to reopen that order's screen.
     */
    public static OrderRoute lastRoute;

    /**
     * Runs only once payment is confirmed, from onPaySuccess or from a poll result of status "2".
     * Returns silently if either address is missing or invalid.
     */
    private void placeOrder() {
        Logger.d("edjpay_", "doSQOrderBooking", new Object[0]);
        final AddressInfo2 start = addressView.getStartAddress(); // 起点
        final AddressInfo2 end = addressView.getEndAddress(); // 终点
        if (start == null || !start.isValid() || end == null
                || !end.isValid()) {
            return;
        }

        // A start address without a city id borrows the id of the price API's current address; if
        // that is empty too, ordering stops with a toast.
        if (TextUtils.isEmpty(start.cityId)) {
            start.cityId = AppGlobals.priceApi.getCurrentAddress().cityId;
        }
        if (TextUtils.isEmpty(start.cityId)) {
            ToastUtil.showMessage("出发地城市Id为空，请返回重新下单");
            return;
        }

        applyFlag(true);

        String carType = carGroupSelectView.getPriceTag();
        if (TextUtils.isEmpty(carType)) {
            ToastUtil.showMessage("车型错误，请返回重新下单");
            return;
        }
        // If the picker's price text is not a number, the exception is swallowed and price stays
        // 0, so "0.0" is sent; for the text "36.5", String.valueOf sends "36.5".
        double price = 0D;

        String priceStr = carGroupSelectView.getPriceText();
        try {
            price = Double.parseDouble(priceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("edjpay_", "postInstantOrder", new Object[0]);
        ShouqiApi
                .createOrder(bookingCode, start.getName(), end.getName(), start.longitude, start.latitude,
                        end.longitude, end.latitude, start.cityId, carType, String.valueOf(price),
                        new Response.Listener<SQInstantOrderResponse>() {
                            @Override
                            public void onResponse(
                                    final SQInstantOrderResponse response) {
                                // The flag set before the request is cleared on both the success
                                // and the failure branch of the response.
                                applyFlag(false);
                                Logger.d("edjpay_", "onResponse", new Object[0]);
                                if (response.isSuccess()) { //下单成功
                                    Logger.d("edjpay_", "gotoSQOrderActivity", new Object[0]);
                                    OrderRoute route = new OrderRoute();
                                    route.start = start;
                                    route.end = end;
                                    route.orderId = response.getPartnerOrderNo();
                                    route.orderNo = response.getOrderNo();

                                    // Stored before navigating so a later WxPayFinishEvent can
                                    // reopen the same order.
                                    lastRoute = route;

                                    Activity activity = EDJApp.getInstance().getTopActivity();

                                    OrderNavigator
                                            .openOrderActivity(activity, start.latitude, start.longitude,
                                                    start.getName(), end.latitude, end.longitude, end.getName(),
                                                    response.getPartnerOrderNo(), response.getOrderNo(), false);

                                    // The order is registered with the location service 200 ms
                                    // later on the UI handler, and the map enters car-life mode
                                    // 500 ms later through this view's own post queue.
                                    Globals.UI_HANDLER.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            EDJApp.getInstance().getLocationService().addShouqiOrder(response.getOrderNo(), response.getPartnerOrderNo());
                                        }
                                    }, 200L);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mapView2.enterCarLife(true);
                                        }
                                    }, 500);

                                } else {
                                    // On a rejected order the server message is shown and the last
                                    // car type is estimated again, so a fresh price mark and fare
                                    // replace the ones that were used.
                                    Logger.d("edjpay_", "message1", new Object[0]);
                                    ToastUtil.showLongMessage(response.message);
                                    if (!TextUtils.isEmpty(selectedCarType)) {
                                        estimateFare(selectedCarType);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or parse failure: the flag is cleared and, as with a rejected
                        // order, the fare is estimated again for the last car type.
                        Logger.d("edjpay_", "message2", new Object[0]);
                        applyFlag(false);
                        ToastUtil.showLongMessage(error.toString());
                        if (!TextUtils.isEmpty(selectedCarType)) {
                            estimateFare(selectedCarType);
                        }
                    }
                });
    }

    /**
     * 设置所有监听
     */
    private void setupListeners() {
        // The field has no initializer, so the list is created here before the page listener and
        // loadCarGroups use it.
        if (carGroups == null) {
            carGroups = new ArrayList<>();
        }

        // Tapping the price opens the fee-estimate screen with the prediction's amount, distance,
        // duration and item list; without a prediction or a selected group the tap is ignored.
        carGroupSelectView.setPriceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (farePrediction != null && selectedCarGroup != null) {

                    OrderNavigator.openFeeEstimate(
                            EDJApp.getInstance().getTopActivity(),
                            selectedCarGroup.getName(),
                            carGroupSelectView.getSelectedCode(),
                            farePrediction.getAmount(),
                            farePrediction.getDistanceText(),
                            farePrediction.getDurationText(),
                            farePrediction.getItemList());
                }
            }
        });

        // 车型选择事件监听
        carGroupSelectView.setPageSelectListener(new SQCarGroupSelectView.PageSelectListener() {
            @Override
            public void onPageSelected2(int position) {
                // The position indexes carGroups, the same list loadCarGroups gives the picker.
                // The group's subtitle is used as the car type, and a group without one triggers
                // no estimate.
                selectedCarGroup = carGroups.get(position);
                if (selectedCarGroup.subtitle != null)
                    estimateFare(selectedCarGroup.subtitle);
            }
        });
    }

    /**
     * 从缓存中得到车型分组列表
     */
    private void loadCarGroups() {
        // When the cache is empty, carGroups keeps its previous contents and the picker is set
        // with them again; otherwise the first cached group becomes the selection.
        SQGroupListResponse cachedResponse = SQGroupListCache.getInstance().groupListStorage.get();
        if (cachedResponse != null) {
            carGroups.clear();
            carGroups.addAll(cachedResponse.getCarGroupItems());
            if (carGroups != null && carGroups.size() > 0) {
                selectedCarGroup = carGroups.get(0);
            }
        }
        carGroupSelectView.setCarGroupItems(carGroups);
    }

    /**
     * Returns true at most once per calendar day and records today as a side effect, so calling it
     * marks the notice as shown. Time.month is zero-based, hence the +1 in the day string.
     */
    private boolean shouldShowDialogToday(){
        Time t = new Time();
        t.setToNow();

        String now = t.year + "年" + (t.month + 1) + "月" + t.monthDay + "日" ;

        String dialog_time = AppGlobals.appConfigPrefs.getString(LAST_DIALOG_TIME_KEY, "");

        if(now.equals(dialog_time)){
            return false;
        }else{
            AppGlobals.appConfigPrefs.edit().putString(LAST_DIALOG_TIME_KEY,now).apply();
            return true;
        }
    }

    /**
     * The notice path needs a cached DynamicConfig whose notice has both buttons; otherwise
     * booking proceeds at once.
     */
    private void showNoticeThenSubmit(){
        DynamicConfig dynamicConfig = (DynamicConfig) ConfigManager.getInstance().getCached(DynamicConfig.class);
        if(dynamicConfig != null && dynamicConfig.noticeConfig != null && dynamicConfig.noticeConfig.notice != null
                && dynamicConfig.noticeConfig.notice.btnLeft != null && dynamicConfig.noticeConfig.notice.btnRight != null){

            // New notice content clears the opt-out flag and the stored day, so a changed notice
            // shows again even to users who opted out of the old one.
            if(!TextUtils.isEmpty(dynamicConfig.noticeConfig.notice.content)){
                String oldContent = AppGlobals.appConfigPrefs.getString(SQ_DIALOG_CONTENT_KEY, "");
                if(!dynamicConfig.noticeConfig.notice.content.equals(oldContent)){
                    AppGlobals.appConfigPrefs.edit().putString(SQ_DIALOG_CONTENT_KEY, dynamicConfig.noticeConfig.notice.content).apply();
                    AppGlobals.appConfigPrefs.edit().putBoolean(TIPS_NO_AGAIN_KEY, false).apply();
                    AppGlobals.appConfigPrefs.edit().putString(LAST_DIALOG_TIME_KEY, "").apply();
                }
            }


            // shouldShowDialogToday is evaluated last, so the day is recorded only when the notice
            // is enabled and not opted out. The left button opts out and does not book; any other
            // button books.
            if(dynamicConfig.noticeConfig.enabled && !AppGlobals.appConfigPrefs.getBoolean(TIPS_NO_AGAIN_KEY, false) && shouldShowDialogToday()){
                DialogUtils.showDialog(EDJApp.getInstance().getTopActivity(), dynamicConfig.noticeConfig.notice.title, dynamicConfig.noticeConfig.notice.content, 2,
                        dynamicConfig.noticeConfig.notice.btnLeft.value, dynamicConfig.noticeConfig.notice.btnRight.value, null,
                        new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                if(button == ConfirmDialog.DialogButton.LEFT){
                                    AppGlobals.appConfigPrefs.edit().putBoolean(TIPS_NO_AGAIN_KEY, true).apply();
                                } else {
                                    confirmBooking();
                                }
                                dialog.dismiss();
                            }
                        });
            }else{
                confirmBooking();
            }

        }else{
            confirmBooking();
        }

    }

    /**
     * Submit-click target after the guards in onClick pass; it only starts the notice flow.
     */
    private void onSubmitClicked(){
        showNoticeThenSubmit();
    }

    /**
     * Paying without a prediction is refused. The price mark goes as the payment extra and the
     * fare amount as submitPayment's bookingCode argument.
     */
    private void confirmBooking() {
        if (farePrediction == null) {
            ToastUtil.showMessage("预估失败，请返回重新下单");
            return;
        }

        submitPayment(bookingCode, fareText);
    }

    /**
     * With both addresses set, the address view is hidden, the picker and submit area are shown,
     * and the picker's selected name is estimated if groups are loaded; any exception from that is
     * printed and ignored. Otherwise the address view comes back and the picker hides.
     */
    private void updateViewVisibility() {
        if (addressView != null && addressView.getStartAddress() != null && addressView.getEndAddress() != null) {
            addressView.setVisibility(View.GONE);
            carGroupSelectView.setVisibility(View.VISIBLE);
            submitContainer.setVisibility(View.VISIBLE);

            if (getCallback() != null) {
                getCallback().setConfirmText(getResources().getString(R.string.sure_use_car));
            }

            if (carGroups != null && carGroups.size() > 0) {

                //如果当前有地址
                try {
                    estimateFare(carGroupSelectView.getSelectedName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            if (addressView != null)
                addressView.setVisibility(View.VISIBLE);
            carGroupSelectView.setVisibility(View.GONE);
            submitContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Submit clicks are wired here, and the first visibility pass picks the panel from the current
     * addresses.
     */
    @Override
    protected void onReady() {
        super.onReady();
        submitButton.setOnClickListener(this);
        updateViewVisibility();
        addressView.setEndHint(true, "您要去哪儿");
        mapView2.setHomeLevel(true);
        addressView.setCallIconVisible(false);

    }

    /**
     * Returns the address view; no padding is changed.
     */
    public SubmitOrderAddressView applyDefaultPadding() {
        return addressView;
    }

    /**
     * Rapid repeat taps are dropped by AppUtil.isFastClick before the order guards run.
     */
    @Override
    public void onClick(View v) {
        if (AppUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_submit) {
            if (refreshContactPhone()) {
                onSubmitClicked();
            }
        }
    }

    /**
     * Besides unregistering from the bus, polling is stopped; otherwise the Timer thread would
     * keep querying payment status.
     */
    @Override
    public void release() {
        super.release();
        AppGlobals.adEventBus.unregister(this);
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * The end address is cleared before updateViewVisibility, so that pass shows the address view
     * and hides the picker; the callback is told last.
     */
    @Override
    public void reset() {
        super.reset();
        setUserDisabled(false);
        mapView2.setHomeLevel(true);
        addressView.setEndAddress((AddressInfo2) null);
        submitButton.setText(getResources().getString(R.string.calling_car));

        mapView2.clearMapLayer();

        setSubmitPadding(false);
        updateViewVisibility();
        notifyCancel();
        if (getCallback() != null) {
            getCallback().onReset();
        }
    }

    /**
     * singleButton gives 10 dp padding on all sides and false gives none; both callers here pass
     * false.
     */
    private void setSubmitPadding(boolean singleButton) {
        int px = singleButton ? DensityUtil.dp2px(getContext(), 10.0F) : 0;
        submitButton.setPadding(px, px, px, px);
    }

    /**
     * Runs on the Timer's background thread and reads paymentOrderId on each tick. Exceptions are
     * caught because an uncaught one would end the Timer thread and stop every later tick.
     */
    class PaymentStatusTask extends TimerTask {

        @Override
        public void run() {
            try {
                queryPaymentStatus(paymentOrderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Polling stops on the first tick after the payment screen is no longer visible.
     */
    private void queryPaymentStatus(final String extra) {
        if (!EDJPaymentActivity.isVisible) {
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            return;
        }

        PayApi.queryPayStatus(extra, PayChannel.PrePay.getValue(), PayScene.SQOrderPayment.getValue(),
                new ResponseListener<StatusResponse>() {
                    @Override
                    public void onSuccess(RequestHandle handle, StatusResponse response) {
                        if (response != null && !TextUtils.isEmpty(response.status)) {
                            // Status "2" is treated as paid. The order is placed only while the
                            // payment screen is still visible; clearing the flag then stops the
                            // timer on the next tick and keeps onPaySuccess from placing the order
                            // a second time.
                            if ("2".equals(response.status)) {
                                if (EDJPaymentActivity.isVisible) {
                                    Logger.d("edjpay__", "reqPaymentStatus submit1", new Object[0]);
                                    placeOrder();
                                }

                                EDJPaymentActivity.isVisible = false;
                                AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PrePay));

                            }
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        // With no top activity or no network the error is treated as transient and
                        // polling continues; any other error stops the timer.
                        Activity top = EDJApp.getInstance().getTopActivity();
                        if (top == null || !NetWorkUtils.IsNetWorkEnable(top)) {
                            return;
                        }
                        if (pollTask != null) {
                            pollTask.cancel();
                            pollTask = null;
                        }
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                    }
                });
    }

    /**
     * Validity needs only an end address; the start is not checked.
     */
    @Override
    public boolean isValid() {
        return addressView != null && addressView.getEndAddress() != null;
    }

    /**
     * 指定车型，使用当前的车型列表，拿当前的地址，算当前车型的价格，然后显示在CarGroupSelectView上面，并且保存bookingCode
     */
    public void estimateFare(String carType) {
        selectedCarType = carType;
        AddressInfo2 start = addressView.getStartAddress();
        final AddressInfo2 end = addressView.getEndAddress();
        if (start == null || !start.isValid() || end == null || !end.isValid()) {
            return;
        }

        if (TextUtils.isEmpty(start.cityId)) {
            start.cityId = AppGlobals.priceApi.getCurrentAddress().cityId;
        }
        if (TextUtils.isEmpty(start.cityId)) {
            ToastUtil.showMessage("出发地城市Id为空，请返回重新下单");
            return;
        }

        if (TextUtils.isEmpty(carType)) {
            ToastUtil.showMessage("车型错误，请返回重新下单");
            return;
        }

        // Clearing the prediction first keeps confirmBooking from paying against a stale fare
        // while this request is in flight.
        farePrediction = null;

        final String carKind = carType + ":1";
        carGroupSelectView.showPriceDetail(carType, "预估中...");
        ShouqiApi.estimatePrice(start.cityId, start.longitude, start.latitude, end.longitude, end.latitude, carKind,
                new Response.Listener<SQFarePredictionResponse>() {
                    @Override
                    public void onResponse(SQFarePredictionResponse response) {
                        // On success the prediction, price mark and amount are stored together. An
                        // empty amount blanks the price text; otherwise the price and discount are
                        // shown and the map route is redrawn with an empty start keyword.
                        if (response.isSuccess()) {
                            farePrediction = response;
                            bookingCode = response.getPriceMark();
                            fareText  = response.getAmount();
                            if (TextUtils.isEmpty(response.getAmount())) {
                                carGroupSelectView.showPriceDetail(carType, "");
                            } else {
                                carGroupSelectView.showPriceWithDiscount(carType,
                                        response.getAmount(),
                                        response.getDiscountLabel(),
                                        response.getDiscountValue());

                            mapView2.setStartKeyword("");
                            mapView2.showAddressRoute(getPayType(), getDefaultPayType());
                            }
                        } else {
                            carGroupSelectView.showPriceDetail(carType, response.message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the price mark is dropped as well, so the next order or payment
                        // is not sent with an old one.
                        farePrediction = null;
                        bookingCode = "";
                        carGroupSelectView.showPriceDetail(carType, "预估失败");
                    }
                });

    }

    /**
     * Groups are loaded before updateViewVisibility, whose estimate runs only when the list is not
     * empty. When an end address exists, the map leaves home level and draws the start-to-end
     * route.
     */
    @Override
    public void onAddressesChanged(AddressInfo2 start, AddressInfo2 end) {
        setUserDisabled(true);

        // load optional car groups
        loadCarGroups();
        super.onAddressesChanged(start, end);
        submitButton.setText(getResources().getString(R.string.calling_car));
        setSubmitPadding(false);
        updateViewVisibility();
        if (end != null) {
            mapView2.setHomeLevel(false);
            mapView2.clearMapLayer();
            mapView2.showAddressRoute(start, end);
        }
        notifyCancel();
    }

    /**
     * Posted on the main thread when payment is cancelled; it stops the polling timer if one is
     * running.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onPollingStopEvent(PaymentCancelEvent event) {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Coupon changes are ignored by this panel.
     */
    @Override
    public void onCouponChanged(CouponResponse response) {

    }


    @Override
    public void onCostSelected(EstimateCost event) {
        super.onCostSelected(event);
    }


    /**
     * Returning home resets the panel through reset, which clears the end address and notifies the
     * callback.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onReturnHomeEvent(ReturnHomeEvent e) {
        Logger.d("edjpay__", "SQOrders2HomeEvent", new Object[0]);
        this.reset();
    }


    /**
     * Needs an earlier car-type choice and a model with both addresses; otherwise the event is
     * ignored. The addresses are restored into the view and the fare is estimated for them again.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderFailedEvent(OrderFailedEvent e) {
        SQSubmitAddressModel model = e.getData();
        if (TextUtils.isEmpty(selectedCarType) || model == null
                || model.getStartAddress() == null || model.getEndAddress() == null) {
            return;
        }
        Logger.d("edjpay__", "SQOrderFailedEvent", new Object[0]);

        if (addressView != null) {
            addressView.setStartAddress(model.getStartAddress());
            addressView.setEndAddress(model.getEndAddress());
        }

        estimateRouteFare(selectedCarType, model.getStartAddress(), model.getEndAddress());

    }

    /**
     * Stops with a toast when there is no network. Otherwise it fetches the pre-pay list for the
     * car-order payment scene; a null response or pay item ends the flow silently, and an error
     * shows its message.
     */
    private void submitPayment(final String extra, final String bookingCode) {
        final int payChannel = PayChannel.PrePay.getValue();
        final int payScene = PayScene.SQOrderPayment.getValue();
        if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            ToastUtil.showMessage(R.string.check_network);
            return;
        }

        PayApi.getPayTypeList(payChannel, payScene,
                extra, null, null, 1, 0,
                bookingCode, null, new ResponseListener<PayInfo>() {
                    @Override
                    public void onSuccess(RequestHandle handle, final PayInfo response) {
                        if (response == null || response.getPayItem() == null) {
                            return;
                        }
                        startPayment(extra, response, payChannel, payScene, 0, bookingCode, "");
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        ToastUtil.showMessage(error.getMessage());
                    }
                });
    }

    /**
     * The order screen is reopened only when the top activity is valid and an order has already
     * succeeded, since lastRoute stays null until then.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onWxPayFinished(WxPayFinishEvent event) {
        Logger.d("edjpay__", "SQWXPayFinishEvent", new Object[0]);

        if (!AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity()) || lastRoute == null) {
            Logger.d("edjpay__", "not jump again", new Object[0]);
            return;
        }
        Logger.d("edjpay__", "jump again", new Object[0]);
        Activity activity = EDJApp.getInstance().getTopActivity();
        OrderNavigator
                .openOrderActivity(activity, lastRoute.start.latitude, lastRoute.start.longitude,
                        lastRoute.start.getName(), lastRoute.end.latitude, lastRoute.end.longitude, lastRoute.end.getName(),
                        lastRoute.orderId, lastRoute.orderNo, false);
    }

    /**
     * The callback drives what follows: onPrePay starts status polling and onPaySuccess places the
     * order; balance-pay and error results do nothing here.
     */
    public void startPayment(final String orderId, final PayInfo payInfo,
                             final int payChannel, final int payScene, int cardId, String bookingCode, String authCode) {
        PayCallback callback = new PayCallback() {

            @Override
            public void onBalancePay(String orderId, String status, JSONObject result) {
            }

            @Override
            public void onPrePay(String orderId) {
                // Only the first onPrePay creates a timer. The period comes from the start
                // config's city frequency in seconds, falling back to 3 when it is missing or 0; a
                // frequency of 5 gives a first run at once and then one every 5000 ms.
                paymentOrderId = orderId;
                if (pollTask == null) {
                    int frequency = 0;

                    CityData cityData = StartConfigManager.getInstance().getStartConfig();
                    if (cityData != null) {
                        frequency = cityData.getFrequency();
                    }
                    if (frequency == 0) {
                        frequency = 3;
                    }
                    Logger.d("edjpay_", "frequency:" + frequency, new Object[0]);

                    pollTask = new PaymentStatusTask();
                    pollTimer = new Timer();
                    pollTimer.schedule(pollTask, 00, frequency * 1000L);
                }
            }

            @Override
            public void onPaySuccess(String orderId) {
                // Same completion step as a poll result of "2": the order is placed only while the
                // payment screen is visible, and the flag is then cleared so neither path places
                // it twice.
                if (EDJPaymentActivity.isVisible) {
                    Logger.d("edjpay__", "paySuccess submit", new Object[0]);
                    placeOrder();
                }

                EDJPaymentActivity.isVisible = false;
                AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PrePay));

            }

            @Override
            public void onPayError(String orderId, ApiError error) {
            }
        };
        // The payment activity is started with card id 0 and amount 0.0; the cardId argument is
        // not passed on.
        EDJPaymentActivity.start(orderId, payInfo, payChannel, payScene, 0, 0, authCode, 0.0, "", callback);
    }

    /**
     * 指定车型和起终点，预估价格
     */
    public void estimateRouteFare(String carType, AddressInfo2 start, final AddressInfo2 end) {
        if (start == null || !start.isValid() || end == null || !end.isValid()) {
            return;
        }

        if (TextUtils.isEmpty(start.cityId)) {
            start.cityId = AppGlobals.priceApi.getCurrentAddress().cityId;
        }
        if (TextUtils.isEmpty(start.cityId)) {
            ToastUtil.showMessage("出发地城市Id为空，请返回重新下单");
            return;
        }

        if (TextUtils.isEmpty(carType)) {
            ToastUtil.showMessage("车型错误，请返回重新下单");
            return;
        }

        farePrediction = null;

        final String carKind = carType + ":1";
        carGroupSelectView.showPriceDetail(carType, "预估中...");
        ShouqiApi.estimatePrice(start.cityId, start.longitude, start.latitude, end.longitude, end.latitude, carKind,
                new Response.Listener<SQFarePredictionResponse>() {
                    @Override
                    public void onResponse(SQFarePredictionResponse response) {

                        if (response.isSuccess()) {
                            farePrediction = response;
                            bookingCode = response.getPriceMark();
                            // Like estimateFare, this keeps the fare with its price mark. Unlike
                            // it, its error path keeps bookingCode.
                            fareText = response.getAmount();
                            if (TextUtils.isEmpty(response.getAmount())) {
                                carGroupSelectView.showPriceDetail(carType, "");
                            } else {
                                carGroupSelectView.showPriceWithDiscount(carType,
                                        response.getAmount(),
                                        response.getDiscountLabel(),
                                        response.getDiscountValue());

                                if (mapView2.selectedType >= 0) {
                                    mapView2.setStartKeyword(response.getArrivalTime(mapView2.selectedType));
                                } else {
                                    mapView2.setStartKeyword("");
                                }
                                mapView2.showAddressRoute(getPayType(), getDefaultPayType());
                            }
                        } else {
                            carGroupSelectView.showPriceDetail(carType, response.message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error only the prediction is cleared and the failure text is shown.
                        farePrediction = null;
                        carGroupSelectView.showPriceDetail(carType, "预估失败");
                    }
                });

    }

}
