/*
 * Runs an order-confirmation screen. setup wires the submit button, checks the configured service
 * hours, and shows the estimate and options area only once both a start and an end address are
 * set. Coupon and estimate changes go to showEstimatePrice, which rewrites the button with the
 * everyday-driving price and sets isOverNormalPrice. A tap passes validateInput and then
 * submitOrder. That either sends an appointment order or, after a confirm dialog, a one-key or
 * remote request chosen by subsidy availability. A successful submit reports the order and resets
 * the view after 500 ms.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.service.model.ServiceTimeConfig;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.beans.TimeRangeItem;
import cn.obbetor.android.client.model.net.CouponResponse;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.net.EstimateApi;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.SpanBuilder;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/** 下单确认页面短代 */
@ViewMapping(R.layout.view_submit_short_distance_order)
public class SubmitShortDistanceOrderView extends BaseSubmitOrderView implements View.OnClickListener {
    @ViewMapping(R.id.btn_submit)
    private TextView submitButton;

    @ViewMapping(R.id.view_estimate_container)
    private View estimateContainer;

    @ViewMapping(R.id.estimate_price_view)
    private SubmitOrderEstimatePriceView estimatePriceView;

    /**
     * Set only by showEstimatePrice: if an estimate has fee 45 and normal price 38, this becomes
     * true, and submitOrder then shows the switch dialog instead of sending an appointment order.
     */
    private boolean isOverNormalPrice = false;
    /**
     * Set on each estimate call. It is false when no coupon is present.
     */
    private boolean useCoupon = false;

    /**
     * The view returned by ViewMapUtil.map(this) is added as this view's child, before setup runs.
     */
    public SubmitShortDistanceOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    @Override
    protected void setup() {
        super.setup();
        submitButton.setOnClickListener(this);
        // The config fetch answers through a callback, so an unavailable-time dialog may appear
        // after setup has returned.
        checkAvailableTime();
        updateSubmitVisibility();
        addressView.setStartAddressEditable(true);
        addressView.setOptionsVisible(false);
        addressView.setEndAddressVisible(true, "请输入目的地");
    }

    @Override
    public void onStateChanged(AddressInfo2 previousAddressInfo, AddressInfo2 currentAddressInfo) {
        super.onStateChanged(previousAddressInfo, currentAddressInfo);
        // A new address drops the price text and padding set by showEstimatePrice, so the button
        // shows its plain label until a fresh estimate arrives.
        submitButton.setText("立即下单");
        setSubmitPadding(false);
        updateSubmitVisibility();
        if (currentAddressInfo != null) {
            mapView.refresh();
        }
        updateHeight();
    }

    private void updateSubmitVisibility() {
        // Both addresses are needed to show the estimate area and options. The title is only set
        // here and is restored by reset, not by the hidden branch.
        if (addressView != null && addressView.getStartAddress() != null && addressView.getEndAddress() != null) {
            estimateContainer.setVisibility(View.VISIBLE);
            optionView.setVisibility(View.VISIBLE);
            if (getTitleBar() != null) {
                getTitleBar().setTitle("确认下单");
            }
        } else {
            estimateContainer.setVisibility(View.GONE);
            optionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCouponChanged(CouponResponse coupon) {
        super.onCouponChanged(coupon);
        showEstimatePrice();
    }

    @Override
    public void onEstimateChanged(EstimateCost estimate) {
        super.onEstimateChanged(estimate);
        // A null or invalid estimate leaves the earlier button text and isOverNormalPrice as they
        // were.
        if (estimate != null && estimate.isValid()) {
            showEstimatePrice();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that come too quickly are dropped, so one double tap cannot send two orders.
        if (AppUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
        case R.id.btn_submit: {
            if (validateInput()) {
                submitOrder();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * 判断是否填写了目的地
     */
    @Override
    public boolean hasEndAddress() {
        return addressView != null && addressView.getEndAddress() != null;
    }

    @Override
    public void reset() {
        super.reset();
        addressView.setEndAddress(null);
        couponView.clear();
        estimateView.clear();
        submitButton.setText("立即下单");
        setSubmitPadding(false);
        updateSubmitVisibility();
        updateHeight();
        if (getTitleBar() != null) {
            getTitleBar().resetTitle();
        }
    }

    /**
     * 检验输入
     */
    private boolean validateInput() {
        // Checks run in order: login, start address, end address, estimate. The first one that
        // fails shows a toast and returns false. A missing estimate also starts one, so a later
        // tap can pass.
        boolean goodInput = false;
        if (checkLogin()) {
            if (addressView.getStartAddress() == null) {
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
            } else if (addressView.getEndAddress() == null) {
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_address_end));
            } else if (estimateView.getEstimateCost() == null) {
                startEstimate();
                ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
            } else {
                goodInput = true;
            }
        }
        return goodInput;
    }

    private void submitOrder() {
        // The flag comes from the latest showEstimatePrice call, which needs a stored estimate;
        // validateInput has already checked that one exists.
        if (isOverNormalPrice) {
            DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(), "", "该订单距离使用日常代驾更划算,选择日常代驾下单", "取消", "好的",
                    new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, DialogButton which) {
                            // Only the RIGHT button continues the order; every button press
                            // dismisses the dialog.
                            if (which == DialogButton.RIGHT) {
                                // With a subsidy available, a remote order is sent straight away.
                                // Otherwise a one-key order is sent, but only after
                                // checkBeforeSubmit agrees.
                                if (AppGlobals.locationApi.isSubsidyAvailable()) {
                                    submitRemoteOrder();
                                } else {
                                    confirmOneKeyOrder();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            submitAppointmentOrder();
        }
    }

    private void submitAppointmentOrder() {
        SubmitAppointmentReqModel model = new SubmitAppointmentReqModel();
        model.source = "90";
        model.phone = UserSession.getUserInfo().phone;
        model.startAddress = addressView.getStartAddress();
        model.endAddress = addressView.getEndAddress();
        // Only the first coupon goes into the request; an empty coupon list sends null.
        model.coupon = couponView.getCoupons().size() > 0 ? couponView.getCoupons().get(0) : null;
        model.estimatePrice = estimateView.getEstimateCost();
        model.bookingTime = getBookingTime();
        model.isAppointmentResubmit = false;

        showLoading(true);
        OrderManager.getInstance().submitAppointment(model, new OrderManager.OrderCallback() {
            @Override
            public void onResult(boolean success, String orderId, int code, String message, JSONObject jsonObj) {
                showLoading(false);
                if (success) {
                    onOrderCreated(orderId, estimateView.getEstimateCost());
                    // The 500 ms delay lets onOrderCreated run with the current estimate before
                    // reset clears the addresses, coupons and estimate.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                        }
                    }, 500);
                }
            }
        });
    }

    /** 一键代驾下单 */
    private void confirmOneKeyOrder() {
        checkBeforeSubmit(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                // A false result stops here and sends nothing.
                if (value) {
                    submitOneKeyRequest(OrderType.OneKey);
                }
            }
        });
    }

    /** 代呼叫下单 */
    private void submitRemoteOrder() {
        submitOneKeyRequest(OrderType.Remote);
    }

    private void submitOneKeyRequest(final OrderType bookingType) {
        ArrayList<CouponResponse> coupons = couponView.getCoupons();
        SubmitOneKeyReqModel req = new SubmitOneKeyReqModel();
        req.bookingType = bookingType;
        req.phone = UserSession.getUserInfo().phone;
        req.startAddress = addressView.getStartAddress();
        req.endAddress = addressView.getEndAddress();
        // isUseCoupon is always false in this request, while the full coupon list is still
        // attached.
        req.isUseCoupon = false;
        req.coupons = coupons;

        showLoading(true);
        OrderManager.getInstance().submitOneKey(req, new OrderManager.OrderCallback() {
            @Override
            public void onResult(boolean success, final String orderId, int code, String message, JSONObject response) {
                showLoading(false);
                if (success) {
                    // After a successful order, the booking type code is passed as
                    // requestEstimate's orderId. A null result from a network error skips
                    // onOneKeyOrderCreated, but the reset below still runs.
                    SubmitShortDistanceOrderView.this.requestEstimate(bookingType.getCode(), new ResultCallback<EstimateCost>() {
                        @Override
                        public void onResult(EstimateCost value) {
                            if (value != null) {
                                SubmitShortDistanceOrderView.this.onOneKeyOrderCreated(orderId, value, true);
                            }
                        }
                    });
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reset();
                        }
                    }, 500);
                } else if (code == 0x13) {
                    handleSubmitError(response);
                    checkBeforeSubmit(new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean value) {
                            if (value) {
                                submitOneKeyRequest(bookingType);
                            }
                        }
                    });
                }
            }
        });
    }

    /** 订单预估费用，需要传入一个回调，供调用者根据预估结果，选择是否执行下一步 */
    public void requestEstimate(String orderId, final ResultCallback<EstimateCost> callback) {
        // The subsidy stays 0 unless the location API says one is available.
        double subsidy = 0;
        if (AppGlobals.locationApi.isSubsidyAvailable()) {
            subsidy = AppGlobals.locationApi.getNearbyInfo().getCalculateSubsidy();
        }

        String couponSn = "";
        // Reset on every call, so with no coupons the request asks for no coupon use and passes an
        // empty coupon SN.
        useCoupon = false;
        if (couponView != null && couponView.getCoupons().size() > 0) {
            couponSn = couponView.getCoupons().get(0).couponSN;
            useCoupon = couponView.isUseCoupon();
        }

        // The addresses are kept from the time of the call, so the estimate carries the addresses
        // it was priced for even if the user edits them before the reply.
        final AddressInfo2 startAddress = addressView.getStartAddress();
        final AddressInfo2 endAddress = addressView.getEndAddress();
        EstimateApi.estimateCost(addressView.getStartAddress(), addressView.getEndAddress(), orderId,
                String.valueOf(System.currentTimeMillis() / 1000), "0", couponSn,
                subsidy, false, useCoupon, false, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EstimateCost estimate = new EstimateCost();
                        estimate.parserJson(response);
                        estimate.startAddress = startAddress;
                        estimate.endAddress = endAddress;
                        callback.onResult(estimate);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error gives the callback null, so every caller has to handle a
                        // missing estimate.
                        callback.onResult(null);
                    }
                });
    }

    private void showEstimatePrice() {
        if (estimateView.getEstimateCost() != null) {
            double defaultPrice = 0;
            EstimateCost estimate = estimateView.getEstimateCost();
            double price = estimate.getNormalPrice();
            // This is compared before the clamp below. A normal price of -1 with a fee of 20 sets
            // the flag true, while the button shows 0.00.
            isOverNormalPrice = estimate.getFee() > price;
            if (price < 0) {
                price = defaultPrice;
            }
            String text = String.format("立即下单\n日常代驾预估费用为 %.2f元", price);
            SpanBuilder briefStringBuilder = new SpanBuilder(text);
            // The first line "立即下单" is four characters, so index 4 is the newline. Size 11 then
            // applies to the price line only.
            briefStringBuilder.setAbsoluteSize(11, 4, text.length());
            submitButton.setText(briefStringBuilder.build());

            setSubmitPadding(true);
            updateHeight();
        }
    }

    private void setSubmitPadding(boolean isFilled) {
        // The two-line price label gets 10 dp of padding on every side, and the plain label gets
        // none.
        int padding = isFilled ? DensityUtil.dp2px(getContext(), 10.0F) : 0;
        submitButton.setPadding(padding, padding, padding, padding);
    }

    private void checkAvailableTime() {
        ConfigManager.getInstance().fetch(ServiceTimeConfig.class, new ResultCallback2<ServiceTimeConfig, ConfigManager.LoadResult>() {
            @Override
            public void onResult(ServiceTimeConfig response, ConfigManager.LoadResult state) {
                // A null config, for example after a failed load, skips the hour check and leaves
                // the view usable.
                if (response != null) {
                    boolean hasGoodTime = false;
                    // Each range is half-open, [begin, end) in hours: a range 8–22 accepts 08:00
                    // to 21:59, and one matching range is enough. An empty list counts as
                    // unavailable.
                    for (TimeRangeItem item : response.timeRanges) {
                        int beginTime = AppUtil.parseInt(item.rangBegin);
                        int endTime = AppUtil.parseInt(item.rangeEnd);
                        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        if (curHour >= beginTime && curHour < endTime) {
                            hasGoodTime = true;
                        }
                    }
                    if (!hasGoodTime) {
                        // A null tip is shown as an empty message.
                        String tip = response.unavailableTip == null ? "" : response.unavailableTip;
                        DialogUtils.showDialog(EDJApp.getInstance().getTopActivity(), "当前时间不可用", tip, 1, null, null, "我知道了",
                                new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, DialogButton which) {
                                        // The dialog is shown with one button; pressing it closes
                                        // this view as well as the dialog.
                                        if (which == DialogButton.ONE) {
                                            closeView();
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }
}
