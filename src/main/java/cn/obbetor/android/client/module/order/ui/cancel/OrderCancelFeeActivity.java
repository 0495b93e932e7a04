/*
 * Shows what it costs to cancel a driver order and keeps that information current until the user
 * cancels, backs out or the order ends. onCreate reads the order identifiers from the launching
 * Intent and sends one cancel-fee request. When that request succeeds, a 10-second poll starts.
 * Once the server reports elapsed seconds, a one-second count-up timer also starts, and it
 * re-queries on every whole minute. Each response writes the shared fields status, elapsedTime,
 * fee and the two driver-cancel flags, and updateFeeView turns a response into the description,
 * tip and button texts. Every analytics report reads the fee and the flags, a failed refresh stops
 * both timers and shows the empty view, and onDestroy stops the timers and leaves the event bus.
 */
package cn.obbetor.android.client.module.order.ui.cancel;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.event.order.CancelPageCloseEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.module.shouqi.api.response.CancelFeeResponse;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.payment.PaymentDialog;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;

import com.android.volley.VolleyError;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewMapUtil.map in onCreate uses this layout and the ids on the annotated view fields below.
 * Those fields get no other assignment, so addContentView has to run before setClickListeners
 * touches them.
 */
@ViewMapping(R.layout.activity_order_cancel)
public class OrderCancelFeeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Milliseconds between poll requests in startPolling, so one refresh every 10 000 ms.
     */
    public static final int POLL_INTERVAL = 10 * 1000; // 10 seconds

    /**
     * Starts from the Intent and is replaced by each server response. It is then forwarded to
     * CancelOrderActivity and sent with the visit and stay-time reports.
     */
    private int status;
    private String orderId;
    private String bookingId;
    private int role;
    private String bookingType;
    /**
     * The value "170" combined with an appointment booking type selects the appointment rule URL
     * and the appointment branches of updateFeeView.
     */
    private String source;

    @ViewMapping(R.id.tv_order_acceptTime)
    private TextView acceptTimeText;

    @ViewMapping(R.id.tv_current_order_desc)
    private TextView orderDescText;

    @ViewMapping(R.id.tv_cancel_order_tip)
    private TextView cancelTipText;

    @ViewMapping(R.id.tv_cancel_role)
    private TextView cancelRoleText;

    @ViewMapping(R.id.btn_cancel)
    private Button cancelButton;

    @ViewMapping(R.id.btn_not_cancel)
    private Button notCancelButton;

    @ViewMapping(R.id.layout_no_data)
    private EDJEmptyView emptyView;

    @ViewMapping(R.id.ll_cancel_info)
    private LinearLayout cancelInfoLayout;

    @ViewMapping(R.id.imageview)
    private ImageView statusImage;


    /**
     * Holds the first cancel-fee request. Once it is set, loadOrder retries it instead of sending
     * a new one. Requests made by refreshOrder are not stored here.
     */
    private RequestHandle orderRequest;
    /**
     * Seconds since acceptance, taken as an absolute value from the server. The count-up timer
     * adds one each second and every refresh overwrites it, so the displayed clock re-syncs with
     * the server on each poll.
     */
    private long elapsedTime;
    private PaymentDialog dialog;
    private String cancelRuleUrl;
    /**
     * Set once the count-up task is scheduled, so refreshOrder does not add a second ticking task
     * to countTimer.
     */
    private boolean countStarted = false;
    /**
     * stopTimers cancels both timers and sets them to null. The start methods test for null
     * because a cancelled java.util.Timer rejects new tasks.
     */
    private Timer pollTimer = new Timer();
    private Timer countTimer = new Timer();
    /**
     * The value shown on the latest tick, which is elapsedTime before its increment.
     */
    private long currentElapsed;
    /**
     * Assigned only in updateFeeView and read by onClick and every analytics report. It stays 0.0
     * until a response with fee info is laid out.
     */
    private double fee;
    /**
     * cancelBlocked copies isDriverCanceling and cancelLocked copies isDriverCanceled, both
     * written only in refreshOrder. While either is true, analytics report the fee as "0".
     */
    private boolean cancelBlocked;
    private boolean cancelLocked;

    // 这里记录了页面启动的时间
    long pageStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(ViewMapUtil.map(this));

        setTitleText(getResources().getString(R.string.cancel_order));

        // Clears both title texts and puts the back drawable on the left title button.
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);

        // readIntentExtras must run before loadOrder, because the request needs orderId and the
        // rule URL choice needs source and bookingType.
        setClickListeners();
        readIntentExtras();
        loadOrder();
        // Registration lets a CancelPageCloseEvent close this page through onFinishEvent.
        // onDestroy removes it again.
        AppGlobals.eventBus.register(this);

        pageStartTime = System.currentTimeMillis();

        // The fee reaches analytics by string concatenation of the double, so 12.5 gives "12.5"
        // and an unset fee gives "0.0". When either driver-cancel flag is set, the report uses "0"
        // instead. The same rule is repeated for each report below.
        String cxnUrlCancel = (cancelLocked || cancelBlocked) ? "0" : fee + "";
        EventReporter.reportStateEventIdAndCustomFee(EventPage.CancelOrderPage.getValue(), EventAction.Visit.getValue(), status + "",
                orderId, cxnUrlCancel);
    }

    @Override
    protected void finishActivity() {
        super.finishActivity();
        // Reported after the base class has handled the finish, with the fee string built as in
        // onCreate.
        String cxnUrlCancel = (cancelLocked || cancelBlocked) ? "0" : fee + "";
        EventReporter.reportCustomFee(EventPage.CancelOrderPageFinish.getValue(), EventAction.Click.getValue(), cxnUrlCancel);
    }

    /**
     * 点击取消订单过程中的返回按钮
     */
    @Override
    public void onBackPressed() {
        // The back press is reported with the same fee rule after the default back handling.
        super.onBackPressed();
        String cxnUrlCancel = (cancelLocked || cancelBlocked) ? "0" : fee + "";
        EventReporter.reportCustomFee(EventPage.CancelOrderPageBack.getValue(), EventAction.Click.getValue(), cxnUrlCancel);

    }

    public void setClickListeners() {
        cancelButton.setOnClickListener(this);
        notCancelButton.setOnClickListener(this);
        cancelRoleText.setOnClickListener(this);
    }

    /**
     * With no Intent or a missing key, the strings stay null and status and role stay 0.
     */
    public void readIntentExtras() {
        if (getIntent() != null) {
            bookingId = getIntent().getStringExtra("bookingId");
            status = getIntent().getIntExtra("status", 0);
            orderId = getIntent().getStringExtra("orderId");
            role = getIntent().getIntExtra("role", 0);
            bookingType = getIntent().getStringExtra("bookingType");
            source = getIntent().getStringExtra("source");
        }
    }


    public void loadOrder() {
        // Offline, only the empty view is shown and no request is made. Calling loadOrder again
        // later takes the online path.
        if (!AppUtil.isNetworkAvailable(this)) {
            showEmptyView();
        } else {
            if (orderRequest != null) {
                orderRequest.retry();
            } else {
                showWaitingWithMessage(null);

                // Appointment orders from source "170" get the appointment rule URL, and the
                // deadline tip and elapsed clock are hidden for them. Every other order uses the
                // general rule URL, which the rule link in onClick opens.
                if (!TextUtils.isEmpty(source) && "170".equals(source) && OrderType.Appointment.getCode().equals(bookingType)) {
                    cancelRuleUrl = AppConfig.getAppointmentCancelRuleUrl();
                    cancelTipText.setVisibility(View.GONE);
                    acceptTimeText.setVisibility(View.GONE);
                }else {
                    cancelRuleUrl = AppConfig.getCancelRuleUrl();
                }

                orderRequest = OrderApi.getCancelFeeInfo(orderId, new ResponseListener<CancelFeeResponse>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, CancelFeeResponse response) {
                        cancelInfoLayout.setVisibility(View.VISIBLE);
                        cancelRoleText.setVisibility(View.VISIBLE);
                        hideWaiting();
                        // Polling starts on any success, even when the body carries no order info.
                        // Its first refresh runs immediately.
                        startPolling();
                        if (response != null && response.orderInfo != null) {
                            status = response.orderInfo.status;
                            // Math.abs folds a negative value to positive, so the check below
                            // holds only when the server sends exactly 0.
                            elapsedTime = Math.abs(response.orderInfo.elapsedSeconds);

                            // 1. 如果没有接单，没有开始服务
                            if (elapsedTime <= 0) {
                                // With no elapsed time, a positive fee always goes through
                                // updateFeeView. Otherwise accepted orders show the free text and
                                // all other states show the waiting text.
                                if (response.orderInfo.status == OrderState.Accepted.getCode()) {
                                    if (response.feeInfo.fee > 0) {
                                        updateFeeView(response);
                                    } else {
                                        orderDescText.setText(getString(R.string.cancel_order_free));
                                    }
                                } else {
                                    if (response.feeInfo.fee > 0) {
                                        updateFeeView(response);
                                    } else {
                                        orderDescText.setText(getString(R.string.order_driver_waitting));
                                    }
                                }
                                boolean isDriverCanceling = response.orderInfo.isDriverCanceling();
                                boolean isDriverCanceled = response.orderInfo.isDriverCanceled();
                                if (isDriverCanceled || isDriverCanceling) {
                                    // 司机已提出取消
                                    cancelTipText.setText(getString(R.string.cancel_driver_reason));
                                    cancelButton.setText(getString(R.string.order_cancel));
                                } else {
                                    if (response.cancelConfig != null) {
                                        int cancelInterval = response.cancelConfig.cancelInterval;
                                        // The deadline is acceptTime plus cancelInterval minutes,
                                        // both in seconds, multiplied by 1000 for the formatter
                                        // and shown as hour and minute. An interval of 5, for
                                        // example, adds 300 seconds to acceptTime. When
                                        // cancelConfig is null, the tip keeps its previous text.
                                        String time = TimeUtils.formatTime(TimeUtils.hourMinuteFormat,
                                                (response.orderInfo.acceptTime + cancelInterval * 60) * 1000L);
                                        cancelTipText.setText(String.format(getString(R.string.cancel_order_tip), time));
                                    }
                                }
                                // Shows the clock as 00:00:00 because nothing has elapsed yet.
                                acceptTimeText.setText(formatDuration(0));
                            } else {
                                // 2. 如果接单了，倒计时开始服务的过程
                                countStarted = true;
                                // On this path no fee text is set here. The first poll, which runs
                                // at once, calls updateFeeView because elapsed time is positive.
                                startCountUp();
                            }
                        }
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        // On failure the info area and rule link are hidden. Polling was never
                        // started, so nothing refreshes until loadOrder runs again.
                        cancelInfoLayout.setVisibility(View.GONE);
                        cancelRoleText.setVisibility(View.GONE);
                        hideWaiting();
                        showEmptyView();
                    }
                });
            }
        }
    }

    public void startCountUp() {
        if (countTimer == null) {
            return;
        }
        // The first tick runs at once and then every 1000 ms on the Timer's own thread.
        // runOnUiThread moves each view update onto the main thread.
        countTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Post-increment shows the current value and then advances it. For
                        // example, elapsedTime 119 shows 00:01:59; the next tick shows 00:02:00
                        // and, because 120 is a positive multiple of 60, also calls refreshOrder.
                        currentElapsed = elapsedTime++;
                        acceptTimeText.setText(formatDuration(currentElapsed));
                        if (currentElapsed > 0 && currentElapsed % 60 == 0) {
                            refreshOrder();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View view) {
        // Either driver-cancel flag makes every click report a price of "0".
        boolean cantCancel = cancelLocked || cancelBlocked;

        String price = cantCancel ? "0" : fee + "";
        switch (view.getId()) {
            case R.id.btn_cancel:
                EventReporter.reportCustomFee(source, bookingType, EventPage.SureCancel.getValue(), EventAction.Click.getValue(), price);
                // This only opens the next page; the cancellation itself is not sent from here.
                openCancelOrderPage();
                break;
            case R.id.btn_not_cancel:
                EventReporter.reportCustomFee(source, bookingType, EventPage.NotCancel.getValue(), EventAction.Click.getValue(), price);
                finish();
                break;
            case R.id.tv_cancel_role:
                EventReporter.reportCustomFee(source, bookingType, EventPage.CancelRole.getValue(), EventAction.Click.getValue(), price);
                EDJBaseWebViewActivity.start(OrderCancelFeeActivity.this, cancelRuleUrl, true, false);
                break;
        }
    }

    public void openCancelOrderPage() {
        // Forwards the same six extras that readIntentExtras reads, with status as last reported
        // by the server.
        Intent intent = new Intent(EDJApp.getGlobalContext(), CancelOrderActivity.class);
        intent.putExtra("bookingId", bookingId);
        intent.putExtra("status", status);
        intent.putExtra("bookingType", bookingType);
        intent.putExtra("orderId", orderId);
        intent.putExtra("role", role);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    /**
     * Runs on the main thread, so finish is called there whichever thread posted the event.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onFinishEvent(CancelPageCloseEvent event) {
        finish();
    }

    private void showEmptyView() {
        emptyView.showEmpty();
        cancelInfoLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void updateFeeView(CancelFeeResponse response) {
        // An incomplete response leaves the views and fee untouched.
        if (response == null || response.orderInfo == null || response.feeInfo == null) {

        } else {
            fee = response.feeInfo.fee;
            double min = response.feeInfo.minFee;
            double max = response.feeInfo.maxFee;
            boolean isDriverCanceling = response.orderInfo.isDriverCanceling();
            // elapsedTime is formatted as hh:mm:ss and converted by TimeUtils.parseMinutesOfDay,
            // then compared with cancelInterval, which the code treats as minutes. With no
            // cancelConfig the interval stays 0.
            int currentTime = TimeUtils.parseMinutesOfDay(formatDuration(elapsedTime));
            int cancelInterval = 0;
            if (response.cancelConfig != null) {
                cancelInterval = response.cancelConfig.cancelInterval;
            }

            // needfee picks between fee texts and free-with-deadline texts only for orders outside
            // the source-"170" appointment case. Those appointment orders decide by fee and min
            // alone.
            boolean needfee = currentTime >= cancelInterval;
            status = response.orderInfo.status;
            // For accepted orders, a driver who is canceling overrides every fee rule and the
            // order is shown as free to cancel.
            if (status == OrderState.Accepted.getCode()) {
                statusImage.setImageResource(R.drawable.driver_coming);
                if (isDriverCanceling) {
                    // 司机取消订单 没有手续费
                    orderDescText.setText(getString(R.string.cancel_order_free));
                    cancelTipText.setText(getString(R.string.cancel_driver_reason));
                    cancelButton.setText(getString(R.string.order_cancel));
                } else {
                    if (!TextUtils.isEmpty(source) && source.equals("170") && OrderType.Appointment.getCode().equals(bookingType)) {
                        if(fee > 0 ){
                            orderDescText.setText(String.format(getString(R.string.cancel_order_fee1), max));
                            cancelButton.setText(String.format(getString(R.string.order_cancel_with_fee), fee));
                            cancelTipText.setText(getString(R.string.cancel_order_driver));
                        }else {
                            orderDescText.setText(getString(R.string.cancel_order_free));
                            String time = TimeUtils.formatTime(TimeUtils.hourMinuteFormat,
                                    (response.orderInfo.acceptTime + cancelInterval * 60) * 1000L);
                            cancelTipText.setText(String.format(getString(R.string.cancel_order_tip), time));
                        }
                    } else if (needfee) {
                        orderDescText.setText(String.format(getString(R.string.cancel_order_fee1), max));
                        cancelButton.setText(String.format(getString(R.string.order_cancel_with_fee), fee));
                        cancelTipText.setText(getString(R.string.cancel_order_driver));
                    } else {
                        orderDescText.setText(getString(R.string.cancel_order_free));
                        // 这个值是分钟为单位的
                        String time = TimeUtils.formatTime(TimeUtils.hourMinuteFormat,
                                (response.orderInfo.acceptTime + cancelInterval * 60) * 1000L);
                        cancelTipText.setText(String.format(getString(R.string.cancel_order_tip), time));
                    }
                }
            } else {
                // In all other states, a positive min shows cancel_order_fee4 with max and min,
                // and otherwise cancel_order_fee1 shows max. Where the code checks the driver
                // flags, a canceling or canceled driver replaces these with the waiting text, the
                // driver-reason tip and the plain cancel label.
                statusImage.setImageResource(R.drawable.driver_waiting);
                boolean driverConfirmedCancel = response.orderInfo.isDriverCanceled();
                if (!TextUtils.isEmpty(source) && source.equals("170") && OrderType.Appointment.getCode().equals(bookingType)) {
                    // An appointment order with no fee gets the driver-reason tip even when
                    // neither driver flag is set.
                    if (fee <= 0) {
                        // 手续费 0 元
                        orderDescText.setText(getString(R.string.order_driver_waitting));
                        cancelTipText.setText(getString(R.string.cancel_driver_reason));
                        cancelButton.setText(getString(R.string.order_cancel));
                    } else {
                        if (min <= 0) {
                            if (driverConfirmedCancel || isDriverCanceling) {
                                orderDescText.setText(getString(R.string.order_driver_waitting));
                                cancelTipText.setText(getString(R.string.cancel_driver_reason));
                                cancelButton.setText(getString(R.string.order_cancel));
                            } else {
                                orderDescText.setText(String.format(
                                        getString(R.string.cancel_order_fee1), max));
                                cancelTipText.setText(getString(R.string.cancel_order_driver));
                                cancelButton.setText(String.format(
                                        getString(R.string.order_cancel_with_fee),
                                        fee));
                            }
                        } else {
                            if (driverConfirmedCancel || isDriverCanceling) {
                                orderDescText.setText(getString(R.string.order_driver_waitting));
                                cancelTipText.setText(getString(R.string.cancel_driver_reason));
                                cancelButton.setText(getString(R.string.order_cancel));
                            } else {
                                orderDescText.setText(String.format(
                                        getString(R.string.cancel_order_fee4), max, min));
                                cancelTipText.setText(getString(R.string.cancel_order_driver));
                                cancelButton.setText(String.format(
                                        getString(R.string.order_cancel_with_fee),
                                        fee));
                            }
                        }
                    }
                } else {
                    if (min <= 0) {
                        // Orders with min at or below zero and not yet past the interval show the
                        // waiting text with the free-until deadline tip.
                        if (!needfee) {
                            if (driverConfirmedCancel || isDriverCanceling) {
                                orderDescText.setText(getString(R.string.order_driver_waitting));
                                cancelTipText.setText(getString(R.string.cancel_driver_reason));
                                cancelButton.setText(getString(R.string.order_cancel));
                            } else {
                                orderDescText.setText(getString(R.string.order_driver_waitting));
                                String time = TimeUtils.formatTime(TimeUtils.hourMinuteFormat,
                                        (response.orderInfo.acceptTime + cancelInterval * 60) * 1000L);
                                cancelTipText.setText(String.format(
                                        getString(R.string.cancel_order_tip), time));
                            }
                        } else {
                            if (driverConfirmedCancel || isDriverCanceling) {
                                orderDescText.setText(getString(R.string.order_driver_waitting));
                                cancelTipText.setText(getString(R.string.cancel_driver_reason));
                                cancelButton.setText(getString(R.string.order_cancel));
                            } else {
                                orderDescText.setText(String.format(
                                        getString(R.string.cancel_order_fee1), max));
                                cancelTipText.setText(getString(R.string.cancel_order_driver));
                                cancelButton.setText(String.format(
                                        getString(R.string.order_cancel_with_fee),
                                        fee));
                            }
                        }
                    } else {
                        if (driverConfirmedCancel || isDriverCanceling) {
                            orderDescText.setText(getString(R.string.order_driver_waitting));
                            cancelTipText.setText(getString(R.string.cancel_driver_reason));
                            cancelButton.setText(getString(R.string.order_cancel));
                        } else {
                            orderDescText.setText(String.format(
                                    getString(R.string.cancel_order_fee4), max, min));
                            cancelTipText.setText(getString(R.string.cancel_order_driver));
                            cancelButton.setText(String.format(getString(R.string.order_cancel_with_fee),
                                    fee));
                        }
                    }
                }
            }
        }
    }

    /**
     * Calling this again does nothing more. Because both timers become null, later startPolling
     * and startCountUp calls return at once.
     */
    public void stopTimers() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    public void startPolling() {
        if (pollTimer == null) {
            return;
        }
        // The first poll runs at once and then every POLL_INTERVAL. refreshOrder is called from
        // the Timer's background thread, not the UI thread.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refreshOrder();
            }
        }, 0, POLL_INTERVAL);
    }

    /**
     * Each call sends a fresh request and keeps no handle. It is called by the poll timer and by
     * the count-up on each whole minute, so two requests can be in flight together.
     */
    public void refreshOrder() {
        OrderApi.getCancelFeeInfo(orderId, new ResponseListener<CancelFeeResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, CancelFeeResponse response) {
                // A finished order closes the page without updating any view.
                if (response.isFinished()) {
                    finish();
                } else {
                    if (response.orderInfo != null) {
                        boolean isDriverCanceling = response.orderInfo.isDriverCanceling();
                        boolean isDriverCanceled = response.orderInfo.isDriverCanceled();

                        // These are the only writes to the flags that analytics and onClick use to
                        // report a zero price.
                        cancelBlocked = isDriverCanceling;
                        cancelLocked = isDriverCanceled;
                        status = response.orderInfo.status;
                        elapsedTime = Math.abs(response.orderInfo.elapsedSeconds);

                        // 1. 如果没有接单，没有开始服务
                        if (elapsedTime <= 0) {
                            // Same layout as the first load, except that the clock is reset and
                            // the status image is set on every path.
                            acceptTimeText.setText(formatDuration(0));
                            if (response.orderInfo.status == OrderState.Accepted.getCode()) {
                                if (response.feeInfo.fee > 0) {
                                    updateFeeView(response);
                                } else {
                                    orderDescText.setText(getString(R.string.cancel_order_free));
                                    statusImage.setImageResource(R.drawable.driver_coming);
                                }
                            } else {
                                if (response.feeInfo.fee > 0) {
                                    updateFeeView(response);
                                    statusImage.setImageResource(R.drawable.driver_waiting);
                                } else {
                                    orderDescText.setText(getString(R.string.order_driver_waitting));
                                    statusImage.setImageResource(R.drawable.driver_waiting);
                                }
                            }
                            if (isDriverCanceled || isDriverCanceling) {
                                // 司机已提出取消
                                cancelTipText.setText(getString(R.string.cancel_driver_reason));
                                cancelButton.setText(getString(R.string.order_cancel));
                            } else {
                                if (response.cancelConfig != null) {
                                    int cancelInterval = response.cancelConfig.cancelInterval;
                                    String time = TimeUtils.formatTime(TimeUtils.hourMinuteFormat,
                                            (response.orderInfo.acceptTime + cancelInterval * 60) * 1000L);
                                    cancelTipText.setText(String.format(getString(R.string.cancel_order_tip), time));
                                }
                            }
                        } else {
                            // 2. 如果接单了，倒计时开始服务的过程
                            updateFeeView(response);
                            if (!countStarted) {
                                startCountUp();
                                countStarted = true;
                            }
                        }
                    }

                    // The response is logged after the views are updated; nothing reads the log.
                    Logger.create("OrderCancelResponse").debug("OrderCancelResponse" + response,
                            new Object[] {});
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                Logger.create("OrderCancelResponse").debug(
                        "OrderCancelResponse" + error.getLocalizedMessage(), new Object[] {});
                // A single failed refresh stops polling and the clock for good, because stopTimers
                // nulls both timers and neither start method recreates them.
                stopTimers();
                showEmptyView();
            }
        });
    }

    /**
     * For example, 3725 seconds gives 01:02:05. Hours do not wrap, so 90000 gives 25:00:00. A
     * fixed locale keeps the output independent of the device settings.
     */
    private String formatDuration(long currentTime) {
        long hour = currentTime / 3600;
        long minus = (currentTime % 3600) / 60;
        long second = currentTime % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d",
                hour, minus, second);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stay time is whole seconds since onCreate set pageStartTime, by integer division, so
        // 4500 ms reports 4.
        long pageEndTime = System.currentTimeMillis();

        String cxnUrlCancel = (cancelLocked || cancelBlocked) ? "0" : fee + "";
        EventReporter.reportSecStateEventIdAndCustomFee(EventPage.CancelOrderPage.getValue(), EventAction.StayTime.getValue(), (pageEndTime - pageStartTime) / 1000L, status + "",
                orderId, cxnUrlCancel);

        // Stopping the timers ends the ticks and polls that would otherwise keep updating views of
        // this destroyed page, and unregistering stops close events from reaching it.
        stopTimers();
        AppGlobals.eventBus.unregister(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
