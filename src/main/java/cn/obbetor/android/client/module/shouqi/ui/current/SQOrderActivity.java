/*
 * Tracks one ride order on a map screen and drives payment when the trip or a paid cancellation
 * ends. Order data arrives two ways: refreshOrderStatus polls it, and the location service pushes
 * updates through orderListener. Both paths end in onOrderInfo and onNearbyDrivers. onOrderInfo
 * stores the status and URLs, then updates the title, map markers, searching view and bottom
 * panel, and may start payAnother. onNearbyDrivers moves the driver on the map through the
 * CurrentOrderMapManager presenter. orderStatus, driverFound, paying, payInProgress and firstLoad
 * are shared by these handlers and by back and cancel handling.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import cn.obbetor.android.client.module.payment.PayCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.events.SimpleEvent;
import cn.obbetor.android.client.events.TextEvent;
import cn.obbetor.android.client.shouqi.order.OrderState;
import cn.obbetor.android.client.dialogs.payment.PaymentDialog;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.eventbus.events.OrderFailedEvent;
import cn.obbetor.android.client.core.event.OrderRefreshEvent2;
import cn.obbetor.android.client.core.event.ReturnHomeEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.data.SQSubmitAddressModel;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.module.shouqi.api.response.CancelFeeResponse;
import cn.obbetor.android.client.module.shouqi.api.response.CarLocationResponse;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse2;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.api.response.TrackResponse;
import cn.obbetor.android.client.module.shouqi.ui.history.SQMapView;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单中 (司机接单)，司机赶往上车点(订单出发)，司机到达上车点(等待客户)，服务中(服务开始)，服务完成
 */
@ViewMapping(R.layout.activity_sqorder)
public class SQOrderActivity extends BaseActivity
        implements View.OnClickListener, CurrentOrderMapManager.RouteEstimateListener {

    /**
     * Bound from the layout through the ViewMapping ids; the activity forwards pause, resume and
     * destroy to this map view.
     */
    @ViewMapping(R.id.mapView)
    private SQMapView mapView;

    @ViewMapping(R.id.findDriverView)
    SQFindDriverView findDriverView;

    @ViewMapping(R.id.bottom_status_view)
    SQBottomStatusView bottomStatusView;

    /**
     * Last status code taken from an order-detail response; it stays 0 until the first response
     * and is read by back, cancel and driver-location handling.
     */
    private int orderStatus;

    private CurrentOrderMapManager presenter;

    /**
     * Both order numbers come from the intent and go to the cancel and driver-location calls;
     * polling and track loading use only orderNo.
     */
    private String orderNo;
    private String partnerOrderNo;

    /**
     * These default to 0 and the addresses to null when the extras are absent, as happens for
     * pages opened through startWithOrderNo.
     */
    private double startLat;
    private double startLng;
    private String startAddress;
    private double endLat;
    private double endLng;
    private String endAddress;

    /**
     * Set once a driver is known, either by a poll in the accepted-to-in-progress range or by the
     * first driver-location update. This keeps the "driver found" toast to one showing.
     */
    private boolean driverFound = false;

    private LatLng driverLatLng;
    /**
     * True from the moment the payment activity is started until onPaySuccess clears it; while
     * true, back presses are ignored.
     */
    private boolean paying = false;
    /**
     * True only when the last status was ORDER_CANCEL_NOPAY, false after a completed order or a
     * TextEvent refresh.
     */
    private boolean cancelled = false;

    /**
     * Pay callback URL from the latest response; payAnother hands it to EDJPaymentActivity as
     * extra info.
     */
    private String payInfo = "";
    /**
     * Holds the response's cancel-pay callback URL.
     */
    private String trackingId;
    /**
     * Filled from the response's getNameSafe and passed on to payAnother.
     */
    private String city;
    private PaymentDialog dialog;
    /**
     * Holds the response's pre-pay URL, which the bottom panel's prepay action opens.
     */
    private String driverPhone;
    /**
     * True only when started through startWithOrder, which sets the "from" extra.
     */
    private boolean fromHistory = false;
    private double balance;
    /**
     * Amount chosen for the latest automatic payment: the fare when completed, the cancel fee when
     * cancelled unpaid.
     */
    private double fee;

    /**
     * Raw points of the last track response; a null or empty list leaves routePoints and the drawn
     * route untouched.
     */
    private List<TrackResponse.TrackData.TrackPoint> routeItems;
    /**
     * Scratch values for the route loop; a point whose getter throws resets them to 0 and is
     * skipped.
     */
    private Double latitude = 0d;
    private Double longitude = 0d;
    /**
     * Rebuilt from scratch on each non-empty track response, then drawn as arrows by the
     * presenter.
     */
    public List<LatLng> routePoints = new ArrayList<LatLng>();

    /**
     * Page modes, kept only in source; onRightButtonClick allows cancelling only in MODE_DEFAULT
     * (0), which is also the value pageState starts with.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatusConstants {
        int MODE_DEFAULT = 0;
        int MODE_ALT = 1;
    }

    /**
     * Registered with the location service in initListeners and removed on destroy, on a
     * successful cancel and on a failed remote call. Pushed updates therefore reach the same
     * handlers as the direct requests.
     */
    BookOrderManager.ShouqiDataListener orderListener = new BookOrderManager.ShouqiDataListener() {
        @Override
        public void onOrderDetail(OrderDetailResponse2 response) {
            onOrderInfo(response);
        }

        @Override
        public void onCarLocation(CarLocationResponse response) {
            onNearbyDrivers(response);
        }
    };

    /**
     * Once set, automatic (non-forced) payAnother calls return at once, so repeated COMPLETED
     * updates start payment only once; only the pay button forces another attempt.
     */
    public boolean payInProgress = false;

    /**
     * Order matters: initPresenter must run before initListeners, which hands this activity to the
     * presenter. readIntentExtras also binds the bottom panel and fires the first poll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        AppGlobals.adEventBus.register(this);
        readIntentExtras();
        initPresenter();
        initListeners();
    }

    /**
     * Stops everything this page started: map, location listener and loaders, event bus
     * registration, any payment dialog, and the driver-search view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.destroyMap();
        EDJApp.getInstance().getLocationService().removeShouqiDataListener(orderListener);
        EDJApp.getInstance().getLocationService().stopShouqiLoaders();
        AppGlobals.adEventBus.unregister(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (findDriverView != null) {
            findDriverView.stopSearching();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.pauseMap();
    }

    /**
     * Posts a refresh event with no payload each time the page comes back to the foreground, for
     * example after the payment page closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mapView.resumeMap();
        AppGlobals.adEventBus.post(new OrderRefreshEvent2(null));
    }

    /**
     * The base class's finish path always returns home as well.
     */
    @Override
    protected void finishActivity() {
        finishPage(true);
    }

    /**
     * goHome false is used when a remote call fails, so the OrderFailedEvent is not followed by a
     * return-home event.
     */
    public void finishPage(boolean goHome) {
        if (goHome) {
            AppGlobals.adEventBus.post(new ReturnHomeEvent(true));
        }
        finish();
    }

    /**
     * Cancelling is offered only while the order is still BOOKING and the page is in MODE_DEFAULT.
     * Only the dialog's RIGHT button cancels; the other button just closes the dialog.
     */
    @Override
    public void onRightButtonClick() {
        if (getPageState() == 0 && orderStatus == OrderState.BOOKING.getCode()) {
            DialogUtils.showTwoButtonDialog(
                    EDJApp.getInstance().getTopActivity(),
                    "",
                    getString(R.string.please_wait),
                    getString(R.string.not_now),
                    getString(R.string.confirm_exit),
                    new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                            dialog.dismiss();
                            if (which == ConfirmDialog.DialogButton.RIGHT) {
                                cancelOrder();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Wires the bottom panel. Fee query opens the fee detail page for orderNo, the prepay action
     * opens the pre-pay URL held in driverPhone, and pay forces a new payment.
     */
    public void initListeners() {
        presenter.setRouteEstimateListener(this);
        EDJApp.getInstance().getLocationService().addShouqiDataListener(orderListener);
        bottomStatusView.setCallback(new SQBottomStatusView.OrderActionListener() {
            @Override
            public void onConfirm() {
                releaseBaseViews();
            }

            @Override
            public void onCallDriver() {
                showWaiting2();
            }

            @Override
            public void onFeeQuery() {
                Intent feeIntent = new Intent(SQOrderActivity.this, SQOrderFeeDetailActivity.class);
                feeIntent.putExtra("SQ_KEY_ORDER_NO", orderNo);
                startActivity(feeIntent);
            }

            @Override
            public void onPrepayQuery() {
                AppGlobals.orderApi.openUrl(SQOrderActivity.this, driverPhone);
            }

            @Override
            public void onPay(double fee) {
                // forceToPay true skips the payInProgress guard, so the user can retry payment
                // after the automatic attempt.
                payAnother(fee, city, true);

            }
        });
    }

    /**
     * A code of 0 means the cancel went through. The order is then dropped from the location
     * service, the listener is detached so no late updates arrive, and the page returns home. Any
     * other code only hides the waiting view, and a network error shows the error text.
     */
    public void cancelOrder() {
        showWaiting2();
        // The third argument is a fixed cancel-reason string.
        ShouqiApi.cancelOrder(orderNo, partnerOrderNo, "不知道", new Response.Listener<CancelFeeResponse>() {
            @Override
            public void onResponse(CancelFeeResponse response) {
                releaseBaseViews();
                if (response.code == 0) {
                    //清除定位中的订单
                    EDJApp.getInstance().getLocationService().clearShouqiOrder(orderNo);
                    EDJApp.getInstance().getLocationService().removeShouqiDataListener(orderListener);
                    hideFindDriver();
                    finishPage(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
                ToastUtil.showLongMessage(error.toString());
            }
        });
    }

    /**
     * pageState is set by updateTitleForStatus and starts at 0.
     */
    public int getPageState() {
        return pageState;
    }


    public void hideFindDriver() {
        findDriverView.setVisibility(View.GONE);
        findDriverView.stopSearching();
    }

    public void initPresenter() {
        presenter = new CurrentOrderMapManager(mapView, mapView.getBaiduMap(), this);
    }

    /**
     * The start-address key is spelled "SQ_KEY_STRAT_ADDRESS" both here and in startWithOrder, so
     * both must change together. After reading, the page sets a cancel button and fires the first
     * status poll.
     */
    public void readIntentExtras() {
        if (getIntent() != null) {

            orderNo = getIntent().getStringExtra("SQ_KEY_ORDER_NO");
            partnerOrderNo = getIntent().getStringExtra("SQ_KEY_PARTNER_ORDER_NO");

            startLat = getIntent().getDoubleExtra("SQ_KEY_START_LAT", 0);
            startLng = getIntent().getDoubleExtra("SQ_KEY_START_LNG", 0);
            startAddress = getIntent().getStringExtra("SQ_KEY_STRAT_ADDRESS");

            endLat = getIntent().getDoubleExtra("SQ_KEY_END_LAT", 0);
            endLng = getIntent().getDoubleExtra("SQ_KEY_END_LNG", 0);
            endAddress = getIntent().getStringExtra("SQ_KEY_END_ADDRESS");

            fromHistory = getIntent().getBooleanExtra("from", false);
        }
        setTitleText(getString(R.string.current_order_title));
        setLeftAndRightText("", "取消");
        bottomStatusView.findViews();
        refreshOrderStatus();
    }

    /**
     * Fetches the driver's location (not the order detail) and feeds it to onNearbyDrivers, the
     * same handler the location service uses.
     */
    public void loadOrderDetail() {
        showWaiting2();
        ShouqiApi.getDriverLocation(orderNo, partnerOrderNo, new Response.Listener<CarLocationResponse>() {
            @Override
            public void onResponse(CarLocationResponse response) {
                releaseBaseViews();
                onNearbyDrivers(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
            }
        });
    }

    /**
     * Polls the order once. A status code between ACCEPTED and IN_PROGRESS, by numeric range,
     * counts as having a driver, so the range relies on the OrderState codes being in that order.
     * The order is then registered with the location service for pushed updates.
     */
    public void refreshOrderStatus() {
        showWaiting2();
        ShouqiApi.pollOrder(orderNo, new Response.Listener<OrderDetailResponse2>() {
            @Override
            public void onResponse(OrderDetailResponse2 response) {
                releaseBaseViews();
                onOrderInfo(response);
                if (response.getOrderCurStatus()>= OrderState.ACCEPTED.getCode() && response.getOrderCurStatus() <= OrderState.IN_PROGRESS.getCode()) {
                    // Setting this before loadOrderDetail keeps onNearbyDrivers from showing the
                    // "driver found" toast for an order that already had one.
                    driverFound = true;
                    loadOrderDetail();
                }
                if (EDJApp.getInstance().getLocationService() == null) {
                    EDJApp.startHomeActivity(SQOrderActivity.this);
                    return;
                }
                // True for every status other than ONLINE_PAY_TO_EDJ; the second test adds
                // ORDER_CANCEL_NOPAY.
                if (response.getOrderCurStatus() != OrderState.ONLINE_PAY_TO_EDJ.getCode() || response.getOrderCurStatus() == OrderState.ORDER_CANCEL_NOPAY.getCode()) {
                    EDJApp.getInstance().getLocationService().addShouqiOrder(orderNo, partnerOrderNo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
                ToastUtil.showMessage(error.getMessage());
            }
        });
    }

    public void moveMapToStart() {
        LatLng latLng = new LatLng(startLat, startLng);
        // Moves the camera to the pickup point with both flags as given; with no coordinate extras
        // this is (0, 0).
        mapView.moveCamera(latLng, false, true);
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
    }

    private int pageState;

    /**
     * Chooses markers by status. Accepted, reassigned or set-out orders get the pickup point set,
     * and ARRIVING resets it. IN_PROGRESS leaves the points as they are, COMPLETED adds the
     * drop-off, and END_TRIP sets both. Every status then reaches onTripEnded, which shows or
     * hides the car.
     */
    public void updateMapForStatus(int orderStatus) {
        presenter.setMapEnabled(orderStatus);
        if (orderStatus == OrderState.BOOKING.getCode()) {
            moveMapToStart();
        } else if (orderStatus == OrderState.ACCEPTED.getCode() || orderStatus == OrderState.REASSIGN.getCode() || orderStatus == OrderState.SETOUT.getCode()) {
            presenter.setSignUpPoint(startLat, startLng, startAddress);
        } else if (orderStatus == OrderState.ARRIVING.getCode()) {
            presenter.resetSignUpPoint(startLat, startLng, startAddress);
        } else if (orderStatus == OrderState.IN_PROGRESS.getCode()) {
            // 服务中不改动上下车点
        } else if (orderStatus == OrderState.COMPLETED.getCode()) {
            presenter.setSignDownLocation(endLat, endLng, endAddress);
        } else if (orderStatus == OrderState.END_TRIP.getCode()) {
            presenter.setSignDownLocation(endLat, endLng, endAddress);
            presenter.setSignUpPoint(startLat, startLng, startAddress);
        }
        //行程完成，隐藏或显示汽车
        presenter.onTripEnded(orderStatus);
    }

    /**
     * Back finishes the page and also posts the return-home event through finishPage(true),
     * besides super's own finish.
     */
    @Override
    public void onBackPressed() {
        //支付中或预约单时不允许后退
        if (!paying && orderStatus != OrderState.BOOKING.getCode()) {
            super.onBackPressed();
            finishPage(true);
        }
    }

    /**
     * BOOKING shows only a cancel button, hides back and puts the page in MODE_DEFAULT so
     * cancelling works. Accepted and later states clear the right text, which removes cancel, and
     * show the back icon. Statuses in none of these groups leave the title as it was.
     */
    public void updateTitleForStatus(int orderStatus) {
        if (orderStatus == OrderState.BOOKING.getCode()) {
            setLeftAndRightText("", getResources().getString(R.string.common_cancle));
            setTitleText(getResources().getString(R.string.sq_status_title_calling));
            setPageState(OrderStatusConstants.MODE_DEFAULT);
            hideLeftButton();
        } else if (orderStatus == OrderState.ACCEPTED.getCode() || orderStatus == OrderState.REASSIGN.getCode() || orderStatus == OrderState.SETOUT.getCode()) {
            setTitleText(getResources().getString(R.string.sq_status_title_accepted));
            setLeftAndRightText("", "");
            setLeftButtonBackground(R.drawable.nav_icon_back);
        } else if (orderStatus == OrderState.ARRIVING.getCode()) {
            setTitleText(getResources().getString(R.string.sq_status_title_waiting));
            setLeftAndRightText("", "");
            setLeftButtonBackground(R.drawable.nav_icon_back);
        } else if (orderStatus == OrderState.IN_PROGRESS.getCode()) {
            setTitleText(getResources().getString(R.string.sq_status_title_driving));
            setLeftAndRightText("", "");
            setLeftButtonBackground(R.drawable.nav_icon_back);
        } else if (orderStatus == OrderState.COMPLETED.getCode() ||
                orderStatus == OrderState.ONLINE_PAY_TO_EDJ.getCode() ||
                orderStatus == OrderState.ONLINE_PAY.getCode() ||
                orderStatus == OrderState.OFFLINE_PAY.getCode() ||
                this.orderStatus == OrderState.END_TRIP.getCode()) {
            setLeftAndRightText("", "");
            setTitleText(getResources().getString(R.string.sq_status_title_finished));
            setLeftButtonBackground(R.drawable.nav_icon_back);
        } else if (orderStatus == OrderState.SYS_CANCELED.getCode() ||
                orderStatus == OrderState.CS_CANCELED.getCode() ||
                orderStatus == OrderState.DRIVER_OVERTIME_CANCELED.getCode() ||
                orderStatus == OrderState.ORDER_CANCEL_NOPAY.getCode() ||
                orderStatus == OrderState.CUSTOMER_CANCELED.getCode()
                ) {

            setLeftAndRightText("", "");
            setTitleText(getResources().getString(R.string.sq_status_title_cancel));
            setLeftButtonBackground(R.drawable.nav_icon_back);
        }
    }


    /**
     * Does nothing when no top activity exists. It passes the full route and sets "from" to true
     * so the page knows it was opened from an order list item.
     */
    public static void startWithOrder(OrderListResponse.OrderItem orderItem) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, SQOrderActivity.class);
            intent.putExtra("SQ_KEY_ORDER_NO", orderItem.getOrderNo());
            intent.putExtra("SQ_KEY_PARTNER_ORDER_NO", orderItem.getPartnerOrderNo());

            intent.putExtra("SQ_KEY_START_LAT", orderItem.getBookingStartLatitude());
            intent.putExtra("SQ_KEY_START_LNG", orderItem.getBookingStartLongitude());
            intent.putExtra("SQ_KEY_STRAT_ADDRESS", orderItem.getBookingStartAddr());

            intent.putExtra("SQ_KEY_END_LAT", orderItem.getBookingEndLatitude());
            intent.putExtra("SQ_KEY_END_LNG", orderItem.getBookingEndLongitude());
            intent.putExtra("SQ_KEY_END_ADDRESS", orderItem.getBookingEndAddr());

            intent.putExtra("from", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes only the two order numbers, so coordinates read as 0 and addresses as null on the
     * opened page.
     */
    public static void startWithOrderNo (Context context, String orderNo, String partnerOrderNo) {
        Intent intent = new Intent(context, SQOrderActivity.class);
        intent.putExtra("SQ_KEY_ORDER_NO", orderNo);
        intent.putExtra("SQ_KEY_PARTNER_ORDER_NO", partnerOrderNo);
        context.startActivity(intent);
    }

    /**
     * Handles each order-detail update, whether polled or pushed. COMPLETED charges the fare and
     * ORDER_CANCEL_NOPAY charges the cancel fee, both as non-forced payments. Offline or online
     * paid states drop the order from the location service so it is no longer tracked. Finished
     * states then load the driven track.
     */
    public void onOrderInfo(OrderDetailResponse2 response) {

        orderStatus = response.getOrderCurStatus();
        payInfo = response.getPayCallBackUrl();
        trackingId = response.getCancelPayCallBackUrl();
        city = response.getNameSafe();
        driverPhone = response.getPrePayUrl();
        updateTitleForStatus(orderStatus);
        updateMapForStatus(orderStatus);
        showFindDriver(orderStatus, response.getCreateTime());
        bottomStatusView.bindOrder(response);
        if (orderStatus == OrderState.COMPLETED.getCode()) {
            cancelled = false;
            fee = response.getPayAmountAlias();
            bottomStatusView.resetLayout();
            // The panel shows the amount to pay, for example 25.5 for a fare of 25.5, and the same
            // number is sent to payAnother.
            bottomStatusView.showPayConfirm(true, response.getPayAmountAlias());
            payAnother(response.getPayAmountAlias(), city, false);
        } else if (orderStatus == OrderState.ORDER_CANCEL_NOPAY.getCode()) {
            cancelled = true;
            fee = response.getCancelFee();
            bottomStatusView.showPayConfirm(true, response.getCancelFee());
            payAnother(response.getCancelFee(), city, false);
            payInfo = response.getPayCallBackUrl();
        } else if (orderStatus == OrderState.OFFLINE_PAY.getCode()) {
            EDJApp.getInstance().getLocationService().clearShouqiOrder(orderNo);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else if (orderStatus == OrderState.ONLINE_PAY_TO_EDJ.getCode() || orderStatus == OrderState.ONLINE_PAY.getCode()) {
            EDJApp.getInstance().getLocationService().clearShouqiOrder(orderNo);

            // Hides the waiting view left from payment once the server reports the order as paid
            // online.
            if (PaymentManager.isPaying()) {
                releaseBaseViews();
            }
        }

        // Each qualifying update fetches the track again and redraws it, so a repeated finished
        // status triggers a new request.
        if (orderStatus == OrderState.END_TRIP.getCode() ||
                orderStatus == OrderState.ONLINE_PAY_TO_EDJ.getCode() ||
                orderStatus == OrderState.COMPLETED.getCode() ||
                orderStatus == OrderState.ONLINE_PAY.getCode() ||
                orderStatus == OrderState.OFFLINE_PAY.getCode()) {
            loadDriverRoute(response.getOrderNo());
        }

    }

    /**
     * Any SimpleEvent posted on the bus raises this dialog. Confirming it detaches the location
     * listener, rebuilds the pickup and drop-off as a submit model, posts OrderFailedEvent with it
     * and closes without going home.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRemoteCallFailed(SimpleEvent simpleEvent) {

        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "暂无司机应答", getResources().getString(R.string.txt_call_remote_failed), getString(R.string.common_ok), (dialog, which) -> {
            dialog.dismiss();
            EDJApp.getInstance().getLocationService().removeShouqiDataListener(orderListener);
            SQSubmitAddressModel submitModel = new SQSubmitAddressModel();
            AddressInfo2 startInfo = new AddressInfo2();
            startInfo.latitude = startLat;
            startInfo.longitude = startLng;
            startInfo.address = startAddress;
            AddressInfo2 endInfo = new AddressInfo2();
            endInfo.latitude = endLat;
            endInfo.longitude = endLng;
            endInfo.address = endAddress;
            submitModel.startAddress = startInfo;
            submitModel.endAddress = endInfo;

            OrderFailedEvent failedEvent = new OrderFailedEvent(submitModel);
            AppGlobals.adEventBus.post(failedEvent);
            finishPage(false);
        });
    }
    // 画轨迹

    private void loadDriverRoute(String orderNo) {
        ShouqiApi.getOrderTrack(orderNo, new Response.Listener<TrackResponse>() {
            @Override
            public void onResponse(TrackResponse response) {
                routeItems = response.getTrack().getPoints();
                if (routeItems != null && routeItems.size() > 0) {
                    routePoints.clear();
                    for (TrackResponse.TrackData.TrackPoint rouItem : routeItems) {
                        try {
                            latitude = rouItem.getLatitude();
                        } catch (Exception e) {
                            latitude = 0d;
                            continue;
                        }
                        try {
                            longitude = rouItem.getLongitude();
                        } catch (Exception e) {
                            longitude = 0d;
                            continue;
                        }
                        LatLng latLng = new LatLng(latitude, longitude);
                        routePoints.add(latLng);
                    }
                    drawRoute(routePoints);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void drawRoute(List<LatLng> r) {
        presenter.drawRouteArrows(r);
    }
    /**
     * firstLoad makes the camera fit all markers once. inProgressSeen lets that fitting happen one
     * more time when the trip first reaches IN_PROGRESS.
     */
    private boolean firstLoad = true;
    private boolean inProgressSeen = false;

    /**
     * Map padding uses the navigation bar height and the bottom panel height. Overlay refresh is
     * queued on the map view, and the queued code reads firstLoad when it runs. An IN_PROGRESS
     * update that sets firstLoad true below is therefore followed by a refit.
     */
    public void onNearbyDrivers(CarLocationResponse response) {
        mapView.setMapPaddingDelayed(getNavigationBarHeight(), bottomStatusView.getHeight());
        mapView.postRunnable(new Runnable() {
            @Override
            public void run() {
                presenter.refreshOverlays();
                if (firstLoad) {
                    presenter.fitMarkers();
                    firstLoad = false;
                }
            }
        });

        if (!driverFound) {
            ToastUtil.showMessage(getString(R.string.toast_find_driver));
            driverFound = true;
        }
        // Without location data only the padding and overlay refresh happen; the driver marker is
        // not moved.
        CarLocationResponse.LocationInfo locationInfo = response.data;
        if (locationInfo != null) {
            driverLatLng = new LatLng(locationInfo.latitude, locationInfo.longitude);
            presenter.updateOrderStatus(orderStatus, response.getCarForward(), driverLatLng);
            if (orderStatus == OrderState.ARRIVING.getCode()) {

            } else if (orderStatus == OrderState.IN_PROGRESS.getCode()) {
                // Runs once per page: the first IN_PROGRESS update re-arms the camera fit so the
                // view frames the trip.
                if (!inProgressSeen) {
                    firstLoad = true;
                    inProgressSeen = true;
                }
                presenter.setSignDownLocation(endLat, endLng, endAddress);
            } else if (orderStatus == OrderState.ORDER_CANCEL_NOPAY.getCode()) {
                presenter.setSignDownLocation(endLat, endLng, endAddress);
            } else if (orderStatus == OrderState.COMPLETED.getCode()) {
                // For a completed order the drop-off marker goes where the driver is now, not at
                // the booked end point.
                presenter.setSignDownMarker(driverLatLng);
            }
        }
    }


    /**
     * Only BOOKING shows the searching view, timed from the order's creation time; every other
     * status hides it and stops the search.
     */
    public void showFindDriver(int status, long creationDate) {
        //判断显示状态
        if (status == OrderState.BOOKING.getCode()) {
            //显示刷新页面
            findDriverView.setVisibility(View.VISIBLE);
            findDriverView.setInfoText(getResources().getString(R.string.finding_car));
            findDriverView.startSearching(creationDate);
        } else {
            //隐藏刷新页面
            hideFindDriver();
        }

    }

    /**
     * Requests the available pay types for this amount, with the fee sent as text (25.5 becomes
     * "25.5"). When a pay item comes back, it opens the payment activity. Only success has an
     * effect: it clears paying and refreshes the order. Cancel and failure callbacks do nothing,
     * and a request error is shown as a toast.
     */
    public void payAnother(double fee, String city, boolean forceToPay) {
        if (payInProgress && !forceToPay) {
            return;
        }

        payInProgress = true;
        PayApi.getPayTypeList(
                PayChannel.PayAnother.getValue(), PayScene.SQOrderPayment.getValue(), "", null, null,
                1, 0, String.valueOf(fee), null, new ResponseListener<PayInfo>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, PayInfo payInfo1) {
                        if (payInfo1 != null && payInfo1.getPayItem() != null) {
                            paying = true;
                            // This is the activity's pay callback URL field, not the PayInfo
                            // response, which is named payInfo1.
                            String info = payInfo;
                            EDJPaymentActivity.start(orderNo, payInfo1, PayChannel.PayAnother
                                            .getValue(), PayScene.SQOrderPayment.getValue(), 0, 0, "", fee, info,
                                    new PayCallback() {
                                        @Override
                                        public void onPayCancel(String orderNo) {

                                        }

                                        @Override
                                        public void onPaySuccess(String orderNo) {
                                            paying = false;
                                            SQOrderActivity.this.onPaySuccess();
                                        }

                                        @Override
                                        public void onFailure(String orderNo,
                                                String tip, JSONObject message) {

                                        }

                                        @Override
                                        public void onPayError(String tip, ApiError apiError) {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError
                            volleyError) {
                        ToastUtil.showMessage(volleyError.getMessage());
                    }
                }

        );

    }

    /**
     * The event's title is taken as the order number to drop from the location service. Re-polling
     * then registers this page's order again through refreshOrderStatus.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderChanged(TextEvent orderRefreshEvent) {
        if (orderRefreshEvent != null) {
            //清除定位中的订单
            EDJApp.getInstance().getLocationService().clearShouqiOrder(orderRefreshEvent.getTitle());

            refreshOrderStatus();
            cancelled = false;
        }
    }

    /**
     * Reports the single paid order to PaymentManager, then re-polls so the page moves on to the
     * paid state.
     */
    private void onPaySuccess() {
        Logger.d("PAYMENT", "paySuccess orderId:" + orderNo);
        ArrayList<String> successOrderId = new ArrayList<>();
        successOrderId.add(orderNo);
        PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY, successOrderId);
        ToastUtil.showMessage("您的订单支付成功");
        refreshOrderStatus();
    }

    /**
     * Called by the presenter once it has estimated the route; the listener is set in
     * initListeners.
     */
    @Override
    public void onRouteEstimate(int meters, int mins) {
        //显示距离和耗时
        bottomStatusView.showDistanceTime(meters, mins);

    }
}
