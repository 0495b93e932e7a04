/*
 * Runs the prepay page for a booked order, either for a new booking or for an order that still has
 * to be paid. Three static launchers build the intent, and onCreate and onNewIntent hand its
 * extras to loadIntentData. With an unpaid Order extra, the page fetches the amount due and goes
 * straight to OrderPayLauncher; otherwise it fills the route fields and requests an estimate. Each
 * estimate result replaces estimateCost and redraws the price, deduction and route, and the submit
 * button pays from that estimate. The page listens on the event bus from onCreate to onDestroy.
 */
package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.event.order.OrderCostEvent;
import cn.obbetor.android.client.core.event.PayStateEvent;
import cn.obbetor.android.client.data.order.history.DriverInfo2;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.net.pay.PayOrderInfo;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.model.beans.EDJFemaleCancelFeeResponse;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.pay.OrderPayLauncher;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.SpanBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The annotated view fields below are never assigned in this class, so they depend on
 * ViewMapUtil.map(this) in onCreate having run before they are used.
 */
@ViewMapping(R.layout.activity_femal_order)
public class FemaleOrderActivity extends BaseActivity implements View.OnClickListener, EDJLocationView.LocationChangeListener {

    /**
     * ******************************************** 公用部分 *********************************************
     */
    private boolean dialogShowing = true;
    @ViewMapping(R.id.mapView)
    private HomeMapView mapView;

    /**
     * Both flags are reset on every estimate result; cancelFeeExceeded becomes true only for a
     * ServiceException whose code is 6.
     */
    private boolean costLoaded;
    private boolean cancelFeeExceeded;
    /**
     * Null until an estimate, a deduct-fee reply or an OrderCostEvent sets it; onClick and
     * showFeeDetail test it for null, but refreshPriceViews reads it directly.
     */
    private EstimateCost estimateCost;

    /**
     * Taken from whichever extra loadIntentData finds, then used for cancelling, free pay and the
     * order-manager lookup.
     */
    private String orderId;

    /**
     * *********************************** 预付费部分 *********************************************
     */

    private OrderInfo orderInfo;

    @ViewMapping(R.id.btn_right)
    private Button rightButton;

    /**
     * Both handle fields are set together to the latest estimate request.
     */
    private RequestHandle estimateRequest;
    private RequestHandle pendingRequest;

    private AddressInfo2 startAddress;
    private AddressInfo2 endAddress;
    /**
     * distanceKm is derived as distance / 1000.0, e.g. 12500 gives "12.5".
     */
    private int distance;
    private String distanceKm;
    /**
     * Held as text: first from the history info, then replaced by estimateCost.fee or "0.0", and
     * parsed back with Double.valueOf where a number is needed.
     */
    private String payAmount;
    private double subsidy;

    @ViewMapping(R.id.tv_km_time)
    private TextView estimateDistanceText;
    @ViewMapping(R.id.tv_estimate_price)
    private TextView estimatePriceText;
    @ViewMapping(R.id.tv_fee_detail)
    private TextView feeDetailText;
    @ViewMapping(R.id.tv_bouns_deduct)
    private TextView bonusDeductText;
    @ViewMapping(R.id.ll_order_view)
    private LinearLayout orderLayout;
    @ViewMapping(R.id.btn_submit)
    private Button submitButton;
    @ViewMapping(R.id.view_root)
    private FrameLayout rootView;

    /**
     * Sent to the estimate request divided by 1000, e.g. 1234567 becomes "1234".
     */
    private long startTime;
    private String cityCode;
    /**
     * Left as it is across intents; loadIntentData fills in "0" only when it is empty.
     */
    private String couponCode;
    private String carType;
    /**
     * Rebuilt from the estimate's deduction each time submit is pressed, or set to null when there
     * is none.
     */
    private CouponResponse selectedCoupon;
    private ArrayList<CouponResponse> couponList;
    private DriverInfo2 historyInfo;
    private Order unpaidHistory;
    private String sourcePage;
    private String payState;
    /**
     * Set to "REAL_PAY" only in the unpaid branch; otherwise it stays null when onClick passes it
     * to launchPay.
     */
    private String payType;

    private SpannableString priceSpannable;


    /**
     * The steps run in a fixed order: the layout is mapped before bindListeners and
     * loadIntentData, because both use mapped views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(ViewMapUtil.map(this));
        // onCostReceived receives events only after this call; the registration is undone in
        // onDestroy.
        AppGlobals.eventBus.register(this);

        setLeftButtonBackground(R.drawable.btn_title_back);
        setRightButtonText(getString(R.string.common_cancle));
        bindListeners();
        loadIntentData();
    }

    //////////////////////////  公共方法 //////////////////////////////////////

    public static void startUnpaidOrder(PayOrderInfo orderInfo) {
        // The intent carries only the order id inside an Order, plus PAY_STATE "UN_PAY".
        // Nothing starts when there is no current activity.
        Activity currentActivity= EDJApp.getInstance().getTopActivity();
        // The intent is built with the application context but started through the top activity.
        Intent intent = new Intent(EDJApp.getInstance(), FemaleOrderActivity.class);
        Order orderBean = new Order();
        orderBean.orderId = orderInfo.orderId;

        // loadIntentData checks this extra first, so it selects the unpaid branch ahead of any
        // HISTORY_INFO.
        intent.putExtra("HISTORY_INFO_FEMAL_UNPAY", orderBean);
        intent.putExtra("PAY_STATE", "UN_PAY");
        if (currentActivity!=null){
            currentActivity.startActivity(intent);
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, loadIntentData would read getIntent() and see the extras the activity
        // was first created with, not the new ones.
        setIntent(intent);
        loadIntentData();
    }

    /**
     * Resets subsidy to 0 on each call, so the previous subsidy is not sent again when none is
     * available now.
     */
    private void requestEstimate() {


        subsidy = 0;
        if (AppGlobals.locationApi.isSubsidyAvailable()) {
            subsidy = AppGlobals.locationApi.getNearbyInfo().getCalculateSubsidy();
        }

        // The start time goes out in seconds, as a string.
        RequestHandle requestHandle = OrderApi2.estimateCost(startAddress, endAddress, carType, String.valueOf(startTime / 1000), cityCode, couponCode, subsidy, false, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                parseCost((JSONObject) response);
            }

            // A new EstimateCost is built, given this page's addresses, and only then swapped in;
            // the views are redrawn from it.
            public void parseCost(JSONObject jsonData) {
                costLoaded = false;
                cancelFeeExceeded = false;
                EstimateCost cost = new EstimateCost();
                cost.parserJson(jsonData);
                cost.startAddress = startAddress;
                cost.endAddress = endAddress;
                estimateCost = cost;
                refreshPriceViews();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error shows its message. For a ServiceException, code 6 sets
                // cancelFeeExceeded and any other code shows the server message.
                ToastUtil.showMessage(error.getLocalizedMessage());
                if (error instanceof ServiceException) {
                    costLoaded = false;
                    cancelFeeExceeded = false;
                    ServiceException serverError = (ServiceException) error;

                    if (serverError.code == 6) {

                        cancelFeeExceeded = true;
                    } else {
                        ToastUtil.showMessage(serverError.getLocalizedMessage());
                    }
                }

            }
        });

        estimateRequest = pendingRequest = requestHandle;
    }


    @Override
    protected void finishActivity() {
        showCancelConfirm();
    }

    private void showCancelConfirm() {
        if (dialogShowing) {
            dialogShowing = false;
            // The left button cancels the booking; both buttons dismiss the dialog and let it be
            // shown again.
            DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(),
                    "",
                    "还差一步预付就可以预约女司机了哦，确认取消？",
                    "取消预约", "继续下单", new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton value) {
                            if (value == ConfirmDialog.DialogButton.LEFT) {
                                cancelOrder();
                            }
                            dialog.dismiss();
                            dialogShowing = true;
                        }
                    });
        }
    }

    private void cancelOrder() {
        // When the reply has code 0, the page either returns to the history flow or goes home. Any
        // other code only shows the message and leaves the page open.
        OrderApi.cancelBooking(orderId, "1", "", "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BaseResponse) response);
            }

            public void handleResponse(BaseResponse response) {
                ToastUtil.showMessage(response.message);
                if (response.code == 0) {
                    // "OrderHistoryActivity" is the from value set by startFromUnpaidHistory. In
                    // that case the booking is dropped locally, an OrderCostEvent with null data
                    // is posted, and the page finishes.
                    if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("OrderHistoryActivity")) {
                        EDJApp.getInstance().getOrderManager().removeBooking(orderId);
                        AppGlobals.eventBus.post(new OrderCostEvent(null));
                        finish();
                    } else {
                        EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * estimateCost must be set before this runs. Example: fee 25.5 makes payAmount "25.5", the
     * button text 确认支付25.50元, and the large span cover "25.50" but not the trailing 元. A fee of 0
     * or less shows 0.00元.
     */
    private void refreshPriceViews() {

        adjustMapPadding();

        if (estimateCost.getDeductMoney() > 0.0) {
            bonusDeductText.setVisibility(View.VISIBLE);
        } else {
            bonusDeductText.setVisibility(View.GONE);
        }

        if (estimateCost.fee > 0) {
            payAmount = String.valueOf(estimateCost.fee);
        } else {
            payAmount = "0.0";
        }
        String deductMoney = String.valueOf(estimateCost.getDeductMoney());
        String a = "代驾券已抵";
        // The whole text is drawn at size 10. Only the amount is red: with a deduction of 5.0, the
        // red span runs from index 5, the length of a, to index 8.
        String b = a + deductMoney + getString(R.string.yuan);

        int colorRed = getResources().getColor(R.color.edj_red);
        CharSequence mDeductPrice1 = new SpanBuilder(b).setAbsoluteSize(10, 0, b.length())
                .setForegroundColor(colorRed, a.length(), a.length() + deductMoney.length()).build();

        bonusDeductText.setText(mDeductPrice1);
        // Uses the default locale, so where the decimal separator is a comma the text reads
        // "25,50元".
        String price = String.format(Locale.getDefault(), "%.2f元", Double.valueOf(payAmount));
        submitButton.setText("确认支付" + price);
        priceSpannable = new SpanBuilder(price).setAbsoluteSize(33, 0, price.length() - 1).build();
        estimatePriceText.setTextColor(getResources().getColor(R.color.c333));
        estimatePriceText.setText(priceSpannable);
        mapView.showOrderRoute(startAddress, endAddress);

        // The distance line shows only when the estimate carries a non-empty estimate_distance.
        if (estimateCost != null && !TextUtils.isEmpty(estimateCost.estimate_distance)) {
            estimateDistanceText.setVisibility(View.VISIBLE);
            estimateDistanceText.setText(estimateCost.estimate_distance);
        } else {
            estimateDistanceText.setVisibility(View.GONE);
        }

    }

    /**
     * Copies a history Order into a DriverInfo2 and starts the page through the HISTORY_INFO
     * branch; nothing starts without a top activity.
     */
    public static void startFromUnpaidHistory(Order orderInfo) {
        final Activity activity =EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FemaleOrderActivity.class);
            DriverInfo2 info2 = new DriverInfo2();
            info2.startAddress = orderInfo.getAddressPair().getStartAddress();
            info2.endAddress = orderInfo.getAddressPair().getEndAddress();
            info2.orderId = orderInfo.orderId;
            info2.cityCode = "170";
            info2.carType = orderInfo.carType;
            info2.payAmount = orderInfo.orderInfo.getPayAmount();
            info2.distance = Integer.valueOf(orderInfo.distance);
            info2.orderInfo = orderInfo.orderInfo;
            // This sets the order id on the OrderInfo object shared with the passed Order.
            info2.orderInfo.setOrderId(orderInfo.orderId);
            info2.startTime = AppUtil.parseLong(orderInfo.startTime);
            intent.putExtra("HISTORY_INFO", info2);
            // This from value makes a confirmed cancel finish back to the history page instead of
            // going home.
            intent.putExtra("from", "OrderHistoryActivity");
            activity.startActivity(intent);

        }
    }

    /**
     * Passes the DriverInfo2 as it is and sets no from extra, so a confirmed cancel goes to the
     * home activity.
     */
    public static void startFromHistoryInfo(DriverInfo2 historyInfo) {
        final Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FemaleOrderActivity.class);
            intent.putExtra("HISTORY_INFO", historyInfo);
            activity.startActivity(intent);
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////

    public void bindListeners() {
        // Submit and fee-detail clicks both go to onClick.
        submitButton.setOnClickListener(this);
        feeDetailText.setOnClickListener(this);
        mapView.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is driven by the lifecycle: it resumes here, pauses in onPause, stops its
        // refresh timer in onStop and is destroyed in onDestroy.
        mapView.resumeMap();
    }

    /**
     * 获取传入参数信息
     */
    private void loadIntentData() {
        historyInfo = (DriverInfo2) getIntent().getSerializableExtra("HISTORY_INFO");
        unpaidHistory = (Order) getIntent().getSerializableExtra("HISTORY_INFO_FEMAL_UNPAY");

        sourcePage = getIntent().getStringExtra("from");
        payState = getIntent().getStringExtra("PAY_STATE");

        // The unpaid branch hides the estimate panel, shows orderLayout, clears the title buttons
        // and pays with "REAL_PAY".
        if (unpaidHistory != null) {
            rootView.setVisibility(View.GONE);
            setTitleText("确认支付");
            orderId = unpaidHistory.orderId;
            orderLayout.setVisibility(View.VISIBLE);
            setRightButtonText("");
            hideLeftButton();
            payType = "REAL_PAY";
            OrderApi.getDeductFee(orderId, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleCancelFee((EDJFemaleCancelFeeResponse) response);
                }

                public void handleCancelFee(EDJFemaleCancelFeeResponse cancelFee) {
                    if (cancelFee.code == 0) {
                        estimateCost = new EstimateCost();
                        // The amount due is divided by 100, e.g. 2550 gives a fee of 25.5.
                        estimateCost.fee = cancelFee.getData().getNeedPayMoney() / 100.0;
                        payAmount = String.valueOf(estimateCost.fee);
                        orderInfo = new OrderInfo();
                        orderInfo.setOrderId(orderId);
                        // A non-zero amount opens the payment page with mode 2. When PAY_STATE is
                        // "UN_PAY", as startUnpaidOrder sets it, a PayStateEvent is also posted. A
                        // zero amount goes to free pay with no coupon.
                        if (Double.valueOf(payAmount) != 0.0) { //款项不为0
                            OrderPayLauncher.launchPay(orderInfo, estimateCost, null, 2, "PAY_DETAIL", "REAL_PAY");
                            if(payState != null && payState.equals("UN_PAY")){
                                AppGlobals.eventBus.post(new PayStateEvent(null));
                            }
                        } else {
                            OrderPayLauncher.launchFreePay(orderId, "");
                        }

                    } else {
                        // This page shows nothing else to do in this flow: report the failure and close it.
                        ToastUtil.showMessage(cancelFee.message);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure closes the page as well.
                    ToastUtil.showMessage(error.getLocalizedMessage());
                    finish();
                }
            });


        } else {
            // If neither extra is present, the fields keep their earlier values and an estimate is
            // still requested.
            if (historyInfo != null) {
                rootView.setVisibility(View.VISIBLE);
                setTitleText("女用户专属-预付");
                startAddress = historyInfo.getStartAddress();
                endAddress = historyInfo.getEndAddress();
                distance = historyInfo.distance;
                distanceKm = String.valueOf(distance / 1000.0);
                payAmount = String.valueOf(historyInfo.payAmount);
                orderId = historyInfo.orderId;
                orderInfo = historyInfo.orderInfo;
                // The order id is written into the OrderInfo taken from historyInfo, so that
                // object is changed in place.
                orderInfo.setOrderId(orderId);

                startTime = historyInfo.startTime;
                cityCode = historyInfo.cityCode;

                if (TextUtils.isEmpty(couponCode)) {
                    couponCode = "" + "0";
                }
            }
            requestEstimate();
        }
    }



    /**
     * **************************** 订单情况回调 *****************************
     */

    @Event(runOn = ThreadType.MAIN)
    public void onCostReceived(OrderCostEvent event) {
        if (event != null && event.getData() != null) {
            estimateCost = event.getData();
            refreshPriceViews();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.pauseMap();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.cancelRefreshTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.eventBus.unregister(this);
        mapView.destroyMap();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Nothing is paid before an estimate has arrived; payAmount alone may come from
                // the history info.
                if (estimateCost == null) {
                    ToastUtil.showMessage("预约价为空");
                    break;
                }
                // A deduction above 0 becomes a coupon holding the amount as text, bonus_sn and
                // bouns_id, and it goes to the payment page.
                if (payAmount != null && estimateCost.getDeductMoney() > 0.0) {

                    if (selectedCoupon == null) {
                        selectedCoupon = new CouponResponse();
                    }
                    selectedCoupon.couponMoney = String.valueOf(estimateCost.getDeductMoney());
                    selectedCoupon.couponSN = estimateCost.bonus_sn;
                    selectedCoupon.couponId = estimateCost.bouns_id;
                } else {
                    selectedCoupon = null;
                }

                // A non-zero fee opens the payment page with mode 1. A zero fee goes to free pay
                // with the coupon serial, or with "" when there is no coupon.
                if (estimateCost.fee != 0) {
                    OrderPayLauncher.launchPay(orderInfo, estimateCost, selectedCoupon, 1, "PAY_DETAIL", payType);

                } else {
                    OrderPayLauncher.launchFreePay(orderId, selectedCoupon != null ? selectedCoupon.couponSN : "");
                }
                break;
            //跳转到价格详情
            case R.id.tv_fee_detail:
                showFeeDetail();
                break;
            case R.id.btnRight:
                // This path cancels without the confirmation dialog.
                cancelOrderAndFinish();
                break;
            default:
                break;
        }
    }

    private void cancelOrderAndFinish() {
        // Cancels only if the order manager still holds the order. Any parsed reply closes the
        // page whatever its code; a network error only shows a message.
        if (EDJApp.getInstance().getOrderManager().getOrder(orderId) != null) {
            OrderApi.cancelBooking(orderId, "1", "", "", new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((BaseResponse) response);
                }

                public void handleResponse(BaseResponse response) {
                    ToastUtil.showMessage(response.message);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            });
        }
    }


    private void showFeeDetail() {
        // isFastClick throttles repeated taps. The page gets the estimate's raw JSON, the fixed
        // city code "170" and the appointment order type.
        if (!AppUtil.isFastClick()) {
            // The detail page opens only when an estimate has arrived; otherwise a toast reports
            // the empty price.
            if(estimateCost != null) {
                PriceDetailWebViewActivity.startPriceDetailWithOrder(this,
                        getString(R.string.estimate_cost_detail),
                        "计费规则",
                        AppConfig.getPriceDetailUrl(),
                        "170",
                        OrderType.Appointment.getCode(),
                        estimateCost.originalJsonString, 1);
            }else{
                ToastUtil.showMessage("预约价为空");
            }
        }
    }

    @Override
    public void onLocateClick() {
        // Called through EDJLocationView.LocationChangeListener when the locate control is tapped.
        mapView.resetZoom();
    }

    public void adjustMapPadding() {
        // Pads the map by the panel height plus 20dp in pixels, e.g. a 600px panel at density 3
        // gives 660.
        mapView.setMapPadding(0, rootView.getHeight() + DensityUtil.dp2px(this, 20.0F));
    }
}
