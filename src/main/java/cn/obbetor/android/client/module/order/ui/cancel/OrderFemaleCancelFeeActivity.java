/*
 * Shows the penalty for cancelling a booking and lets the user confirm, back out, or open the
 * cancellation rules. Intent extras supply the booking and the starting amount in yuan. onCreate
 * renders them, and a background thread re-fetches the fee every ten seconds and rewrites the same
 * labels. Confirming calls the cancel endpoint and then starts payment with the latest amount. A
 * RefreshEvent sends a second cancel call whose success removes the booking and returns home, and
 * the polling thread is interrupted on each exit path and again in onDestroy.
 */
package cn.obbetor.android.client.module.order.ui.cancel;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import cn.obbetor.android.client.event.order.CancelDoneEvent;
import cn.obbetor.android.client.event.order.ExitEvent;
import cn.obbetor.android.client.event.order.OrderCancelEvent;
import cn.obbetor.android.client.event.order.OrderCostEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.model.beans.EDJFemaleCancelFeeResponse;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.shouqi.ui.pay.PayRequester;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

/**
 * ViewMapUtil.map(this) in onCreate reads these annotations, and the fields below are used right
 * after that call, so they must be filled by then.
 */
@ViewMapping(R.layout.activity_femal_order_cancel)
public class OrderFemaleCancelFeeActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(R.id.tv_current_order_status)
    private TextView currentOrderStatus;
    @ViewMapping(R.id.tv_cancel_order_tip)
    private TextView cancelOrderTip;
    @ViewMapping(R.id.tv_cancel_role)
    private TextView cancelRole;
    @ViewMapping(R.id.btn_cancel)
    private Button cancelButton;
    @ViewMapping(R.id.btn_not_cancel)
    private Button notCancelButton;
    @ViewMapping(R.id.layout_no_data)
    private EDJEmptyView emptyView;
    @ViewMapping(R.id.ll_cancel_info)
    private LinearLayout cancelInfoLayout;
    @ViewMapping(R.id.imageview)
    private ImageView imageView;

    private OrderInfo order;
    private int role;
    private String bookingId;
    private String orderId;
    private String bookingType;
    private String source;
    private int status;
    /**
     * Amount in yuan as text, such as "5.0". It starts from the intent extra and is replaced by
     * each successful poll, so the pay step uses whatever value is current when it runs.
     */
    private String needPayMoney;
    /**
     * Filled only inside the payment callback in payCancelFee.
     */
    private String feeInCents;
    private RequestHandle request;
    /**
     * Created and started by refreshFeeViews during onCreate. The back button, the click handler,
     * the event handlers and onDestroy all call interrupt on it with no null check, so it must
     * exist before any of them can fire.
     */
    private Thread pollingThread;
    private boolean cancelPending;

    @ViewMapping(R.id.tv_order_acceptTime)
    private TextView orderAcceptTime;
    @ViewMapping(R.id.tv_current_order_desc)
    private TextView currentOrderDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(ViewMapUtil.map(this));
        this.setTitleText(getResources().getString(R.string.cancel_order));
        this.setLeftAndRightText("", "");
        this.setLeftButtonBackground(R.drawable.btn_title_back);

        cancelRole.setVisibility(View.VISIBLE);
        notCancelButton.setText("暂不取消");
        notCancelButton.setTextColor(Color.WHITE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                pollingThread.interrupt();
            }
        });

        this.bindClickListeners();
        // Must run before refreshFeeViews, which reads needPayMoney and hands bookingId to the
        // poller. In the other order the labels would show "null" and polling would use a null
        // booking id.
        this.readIntentExtras();

        refreshFeeViews();

        // Paired with unregister in onDestroy; the @Event handlers below only receive events
        // between the two calls.
        AppGlobals.eventBus.register(this);
    }

    /**
     * Only finishes the page; the polling thread is stopped afterwards by onDestroy.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onFinishEvent(OrderCostEvent event) {
        finish();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onExitEvent(ExitEvent event) {
        pollingThread.interrupt();
        // Finishes whichever activity is on top, which is not necessarily this one.
        EDJApp.getInstance().getTopActivity().finish();
    }


    private void refreshFeeViews() {
            currentOrderStatus.setText("现在取消收取违约金" + needPayMoney + "元哦，是否继续？");
            cancelButton.setText("确认取消(支付" + needPayMoney + "元）");
        imageView.setImageResource(R.drawable.driver_waiting);
            startPolling(bookingId);
    }

    // Refreshes the cancellation fee every 10 seconds until the thread is interrupted.
    public void startPolling(final String bookingId) {
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep comes first, so the first refresh arrives ten seconds after the page
                // opens. An InterruptedException is the only way out of the loop. An interrupt
                // that lands during getDeductFee leaves the flag set, so the next sleep throws at
                // once and the thread still ends.
                while (true) {
                    try {
                        Thread.sleep(10 * 1000);

                        OrderApi.getDeductFee(bookingId,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {

                                        handleCancelFee((EDJFemaleCancelFeeResponse) response);
                                    }

                                    public void handleCancelFee(EDJFemaleCancelFeeResponse femaleCancelFeeResponse) {
                                        // A non-zero code keeps the previous amount on screen.
                                        if (femaleCancelFeeResponse.code == 0) {
                                            // The server amount is in cents: 1250 / 100.0 gives
                                            // "12.5", and a whole amount keeps a trailing zero, so
                                            // 500 gives "5.0".
                                            needPayMoney = String.valueOf(femaleCancelFeeResponse.getData().getNeedPayMoney() / 100.0);
                                            currentOrderStatus.setText("现在取消收取违约金" + needPayMoney + "元哦，是否继续？");
                                            cancelButton.setText("确认取消(支付" + needPayMoney + "元）");
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                }
            }
        });
        pollingThread.start();
    }

    public void bindClickListeners() {
        this.cancelButton.setOnClickListener(this);
        this.notCancelButton.setOnClickListener(this);
        this.cancelRole.setOnClickListener(this);
    }

    public void readIntentExtras() {
        if (getIntent() != null) {
            bookingId = getIntent().getStringExtra("bookingId");
            orderId = getIntent().getStringExtra("orderId");
            role = getIntent().getIntExtra("role", 0);
            bookingType = getIntent().getStringExtra("bookingType");
            source = getIntent().getStringExtra("source");
            needPayMoney = getIntent().getStringExtra("needPayMoney");
        }
    }

    /**
     * The charged amount is read from the needPayMoney field, while fee is used only to compute
     * feeInCents. At the single call site both hold the same value.
     */
    private void payCancelFee(final String bookingId, final String fee) {

        // Double.valueOf throws NumberFormatException if needPayMoney is null or not numeric. The
        // flag and order lookups run only once the pay callback fires.
        PayRequester.pay(true, bookingId, Double.valueOf(needPayMoney), "REAL_PAY", new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer payType) {
                OrderSubmitManager.isPaying = true;
                order = EDJApp.getInstance().getOrderManager().getOrder(bookingId).getOrderInfo();
                // Converts yuan text to whole cents: "5.0" becomes 500.0 and is printed with no
                // decimals as "500".
                feeInCents = String.format(Locale.getDefault(), "%.0f", Double.valueOf(Double.valueOf(fee) * 100));
            }
        });

    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        this.requestCancelOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_not_cancel:
                pollingThread.interrupt();
                EDJApp.getInstance().getTopActivity().finish();
                break;
            case R.id.tv_cancel_role:
                // The appointment rule page is opened only when the booking is an appointment and
                // source is "170". Every other combination, including a null bookingType, gets the
                // general rule page.
                if (OrderType.Appointment.getCode().equals(bookingType) && ("170").equals(source)) {
                    EDJBaseWebViewActivity.start(this, AppConfig.getAppointmentCancelRuleUrl(), true, false);
                } else {
                    EDJBaseWebViewActivity.start(this, AppConfig.getCancelRuleUrl(), true, false);
                }
                break;
            case R.id.btn_cancel:
                // Despite its name, requestCancelFee cancels the booking first; payment starts
                // only after that call succeeds.
                requestCancelFee();
                break;
        }
    }

    private void requestCancelFee() {
        // Sends the same arguments as requestCancelOrder; only the success handling differs.
        OrderApi.cancelBooking(bookingId, "2", "102", "",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleCancelResponse((BaseResponse) response);
                    }

                    public void handleCancelResponse(BaseResponse response) {
                        hideWaiting();
                        ToastUtil.showMessage(response.message);
                        // Posted before payment is started, so it goes out whether or not the
                        // payment later completes.
                        AppGlobals.eventBus.post(new CancelDoneEvent(null));
                        // Passes the current needPayMoney, so feeInCents matches the amount being
                        // charged at this moment.
                        payCancelFee(bookingId, needPayMoney);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Service errors keep their server code. Any other Volley failure is
                        // reported as -1024 with the network message, which falls outside the
                        // closing codes and so gets the retry dialog.
                        if (error instanceof ServiceException) {
                            showCancelError(((ServiceException) error).code, error.getLocalizedMessage());
                        } else {
                            showCancelError(-1024, EDJApp.getInstance().getString(R.string.check_network));
                        }
                    }
                });
    }

    public void requestCancelOrder() {
        OrderApi.cancelBooking(bookingId, "2", "102", "",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleCancelResponse((BaseResponse) response);
                    }

                    public void handleCancelResponse(BaseResponse response) {
                        onCancelSuccess(bookingId, response.message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof ServiceException) {
                            showCancelError(((ServiceException) error).code, error.getLocalizedMessage());
                        } else {
                            showCancelError(-1024, EDJApp.getInstance().getString(R.string.check_network));
                        }
                    }
                });
    }

    private void onCancelSuccess(String bookingId, String msg) {
        hideWaiting();
        ToastUtil.showMessage(msg);

        // Without an order manager the method only goes home. It sets no result and does not
        // finish this page or stop polling here.
        if (EDJApp.getInstance().getOrderManager() == null) {
            EDJApp.startHomeActivity((Context) this);
        } else {
            EDJApp.getInstance().getOrderManager().removeBooking(bookingId);

            Intent result = new Intent();
            result.putExtra("bookingId", bookingId);
            result.putExtra("status", status);
            // The caller gets result code 201 with the booking id and status.
            this.setResult(201, result);

            // Home is launched from the top activity's context, and that same top activity is then
            // finished.
            EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
            pollingThread.interrupt();
            EDJApp.getInstance().getTopActivity().finish();
        }
    }

    private void showCancelError(int error, String msg) {
        hideWaiting();

        // Codes 3018 to 3021 show a single-button dialog that stops polling and closes the page.
        // Every other code, including -1024, offers cancel or retry.
        if (error == 3018 || error == 3019 || error == 3020 || error == 3021) {
            DialogUtils.showSingleButtonDialog((Context) this, (String) null, msg, getResources().getString(R.string.common_affirm), new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton btn) {
                    dialog.dismiss();
                    pollingThread.interrupt();
                    EDJApp.getInstance().getTopActivity().finish();
                }
            });
        } else {
            DialogUtils.showConfirmDialog(this, null, msg, "取消", "重试", new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton btn) {
                    dialog.dismiss();
                    if (btn == ConfirmDialog.DialogButton.RIGHT) {
                        // A retry always goes through requestCancelOrder, so a successful retry
                        // ends in onCancelSuccess rather than the payment step, even when the
                        // first failure came from requestCancelFee.
                        requestCancelOrder();
                    }
                }
            });
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderCancelEvent(OrderCancelEvent event) {
        // Another cancellation of the order makes this page pointless, so polling stops and the
        // top activity closes.
        pollingThread.interrupt();
        EDJApp.getInstance().getTopActivity().finish();
    }

    @Override
    protected void onDestroy() {
        // Interrupting here also covers exits that never touched the thread, such as
        // OrderCostEvent or a system-initiated destroy. Without it the loop would keep polling
        // after the page is gone.
        pollingThread.interrupt();
        AppGlobals.eventBus.unregister(this);
        super.onDestroy();
    }
}
