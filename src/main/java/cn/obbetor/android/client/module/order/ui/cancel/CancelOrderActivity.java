/*
 * Shows a screen where the user ticks cancellation reasons, types a suggestion, or both, and then
 * cancels an order. onCreate reads the order's identifiers and status from the launching intent,
 * then fills the shared reasons list and the tip text asynchronously from EventBus config chosen
 * by that status. The adapter, the item clicks and the text watcher all read or change that list
 * and keep the submit button's colour current. submitCancel calls cancelBooking for accepted
 * appointments and cancelOrder otherwise. On success the order is removed from OrderManager, the
 * payment screen may open, and result 201 is returned with the booking id and status; failures
 * show a dialog whose retry button calls submitCancel again. While open, the screen listens to
 * OrderManager and closes itself when the order is cancelled by the driver or reaches driving or
 * destination.
 */
package cn.obbetor.android.client.module.order.ui.cancel;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.config.items.AcceptedEvent;
import cn.obbetor.android.client.common.config.items.AppointmentAcceptedEvent;
import cn.obbetor.android.client.common.config.items.ReasonInfo;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.common.config.items.ThirdAppItem;
import cn.obbetor.android.client.common.config.items.WaitingEvent;
import cn.obbetor.android.client.common.events.CancelResultEvent;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.order.model.CancelOrderInfo;
import cn.obbetor.android.client.order.model.OrderInfo2;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.order.DriverState;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.module.payment.CancelOrderPaymentActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.view.EDJButtonWithIcon;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OrderManager.OrderListener {

    private static Logger log = Logger.create("CancelOrderActivity");

    private EditText suggestionInput;

    private ListView reasonListView;

    private ReasonAdapter reasonAdapter;

    private EDJButtonWithIcon sureButton;

    private TextView tipText;
    private TextView amountText;

    /**
     * Raw source extra from the intent. "170" forces the payment check after a successful cancel,
     * and "1", "2" or "31" set skipPayment in goToPaymentIfNeeded.
     */
    private String source;

    /**
     * The empty default is replaced in onCreate by the intent extra, which may be null; the value
     * is passed unchanged to cancelOrder.
     */
    private String bookingType = "";

    /**
     * the role of user in the order
     */
    private int role;

    /**
     * One list shared by the EventBus callback that fills it, the adapter it is handed to,
     * onItemClick and getSelectedReasonCodes.
     */
    private List<Reason> reasons = new ArrayList<Reason>();

    /**
     * Used to cancel appointments, to look up the Order in OrderManager, and is returned to the
     * caller in the result intent.
     */
    private String bookingId;

    /**
     * Order state code from the intent, -1 when the extra is absent. -1 skips reason and tip
     * loading; the value also picks between the appointment and order cancel paths.
     */
    private int status;

    private String orderId;

    /**
     * When true, a successful order cancel never opens the payment screen.
     */
    private boolean isFromH5;
    /**
     * skip the payment page after cancelling
     */
    private boolean skipPayment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cancel_order);
        setTitleText(getString(R.string.cancel_order_reason));
        // Registers for order updates only when logged in; onDestroy removes the listener whenever
        // an OrderManager exists.
        if (UserSession.isLoggedIn() && EDJApp.getInstance().getOrderManager() != null)
            EDJApp.getInstance().getOrderManager().addOrderListener(this);
        if (getIntent() != null) {
            bookingId = getIntent().getStringExtra("bookingId");
            orderId = getIntent().getStringExtra("orderId");
            status = getIntent().getIntExtra("status", -1);
            role = getIntent().getIntExtra("role", 0);
            bookingType = getIntent().getStringExtra("bookingType");
            source= getIntent().getStringExtra("source");
            isFromH5 = getIntent().getBooleanExtra("is_from_h5", false);
            // Runs before initViews, so reasonAdapter is still null here. If the config answers at
            // once, only the list is filled and setupReasonAdapter below shows it; otherwise the
            // callback refreshes the existing adapter itself.
            loadReasons();
        }
        setLeftButtonBackground(R.drawable.btn_title_back);
        // Must come before setupReasonAdapter, which needs reasonListView to be found first.
        initViews();
        setupReasonAdapter();
        loadTipText();

        EventReporter.report(EventPage.CancelReasonPage.getValue(), EventAction.Visit.getValue());

    }

    @Override
    protected void finishActivity() {
        super.finishActivity();

        EventReporter.report(EventPage.CancelReasonPageFinish.getValue(), EventAction.Click.getValue());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        EventReporter.report(EventPage.CancelReasonPageBack.getValue(), EventAction.Click.getValue());
    }

    /**
     * Finds the views, makes this activity the click and item listener, and adds a text watcher
     * that keeps the character counter and the submit button colour in step with the suggestion
     * text.
     */
    private void initViews() {
        reasonListView = (DragListView) findViewById(R.id.reason_listview);
        suggestionInput = (EditText) findViewById(R.id.edt_suggestion);
        sureButton = (EDJButtonWithIcon) findViewById(R.id.cancel_sure);
        Button notCancel = (Button) findViewById(R.id.btn_not_cancel);
        tipText = (TextView) findViewById(R.id.cancel_order_tip1_tv);
        amountText = (TextView) findViewById(R.id.tv_amount);
        reasonListView.setOnItemClickListener(this);
        sureButton.setOnClickListener(this);
        notCancel.setOnClickListener(this);
        suggestionInput.setOnClickListener(this);

        suggestionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Displays the current length against a 120 label, e.g. 15 typed characters show
                // "15/120字"; this line only displays the count.
                amountText.setText(s.length() + "/120字");
                updateSubmitButton();
            }
        });
    }

    /**
     * Greys the button when both the suggestion text and the selected codes are empty, and makes
     * it black otherwise. Only the background changes, so a click with nothing chosen still
     * reaches submitCancel, which then shows a toast.
     */
    public void updateSubmitButton() {
        String text = suggestionInput.getText().toString();
        String selected = getSelectedReasonCodes().trim();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(selected)) {
            sureButton.setBackgroundWithResrouce(R.drawable.bg_round_btn_c8c9cc);
        } else {
            sureButton.setBackgroundWithResrouce(R.drawable.bg_round_btn_black);
        }
    }

    /**
     * Creates the adapter on the first call and only notifies it on later calls. The selection
     * listener is set again on every call so toggling a reason recolours the submit button, and
     * AppUtil.fitListViewHeight runs after each change.
     */
    private void setupReasonAdapter() {
        if (reasonAdapter == null) {
            reasonAdapter = new ReasonAdapter(this, reasons);
            reasonListView.setAdapter(reasonAdapter);
        } else {
            reasonAdapter.notifyDataSetChanged();
        }
        reasonAdapter.setOnSelectionChangedListener(new ReasonAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                updateSubmitButton();
            }
        });
        AppUtil.fitListViewHeight(reasonListView);
    }

    /**
     * Maps status to the config event class for accepted, waiting or accepted-appointment orders
     * and shows the tip from the returned ReasonInfo. Any other status, or a null reply, leaves
     * the tip text unchanged.
     */
    private void loadTipText() {
        if (status != -1) {
            Class eventClass = null;
            if (status == OrderState.Accepted.getCode()) {
                eventClass = AcceptedEvent.class;
            } else if (status == OrderState.Waiting.getCode()) {
                eventClass = WaitingEvent.class;
            } else if (status == OrderState.AppointmentAccepted.getCode()) {
                eventClass = AppointmentAcceptedEvent.class;
            }
            if (eventClass != null) {
                EventBus.getInstance().request(eventClass, new ResultCallback2<ReasonInfo, EventBus.EventBusListener>() {
                    @Override
                    public void onResult(ReasonInfo data, EventBus.EventBusListener listener) {
                        if (data != null) {
                            tipText.setText(data.tip);
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same status-to-event mapping as loadTipText. It clears the list first so a repeated
     * load does not duplicate entries, then turns each ThirdAppItem into a Reason with its code
     * and name.
     */
    private void loadReasons() {
        if (status != -1) {
            reasons.clear();
            Class eventClass = null;
            if (status == OrderState.Accepted.getCode()) {
                eventClass = AcceptedEvent.class;
            } else if (status == OrderState.Waiting.getCode()) {
                eventClass = WaitingEvent.class;
            } else if (status == OrderState.AppointmentAccepted.getCode()) {
                eventClass = AppointmentAcceptedEvent.class;
            }
            if (eventClass != null) {
                EventBus.getInstance().request(eventClass, new ResultCallback2<ReasonInfo, EventBus.EventBusListener>() {
                    @Override
                    public void onResult(ReasonInfo data, EventBus.EventBusListener listener) {
                        if (data != null) {
                            for (ThirdAppItem item : data.reasons) {
                                reasons.add(new Reason(item.code, item.name));
                            }
                            // The adapter is null when this callback runs before
                            // setupReasonAdapter; in that case the call in onCreate later builds
                            // the adapter from the already filled list.
                            if (reasonAdapter != null) {
                                setupReasonAdapter();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes the listener whenever an OrderManager exists, including when onCreate skipped
     * registering because the user was not logged in.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EDJApp.getInstance().getOrderManager() != null)
            EDJApp.getInstance().getOrderManager().removeOrderListener(this);
    }

    /**
     * Joins the codes of selected reasons with commas and drops the trailing comma, e.g. selected
     * codes 3 and 7 build "3,7," and return "3,7". With no selection it returns an empty string,
     * which submitCancel treats as no reason.
     */
    private String getSelectedReasonCodes() {
        StringBuilder builder = new StringBuilder();
        for (Reason reason : reasons) {
            if (reason.isSelected) {
                builder.append(reason.code).append(",");
            }
        }
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_suggestion:
                EventReporter.report(EventPage.CancelReason.getValue(), EventAction.Click.getValue());
                break;
            case R.id.cancel_sure:
                // Clicks that AppUtil.isFastClick flags are ignored entirely, both the tracking
                // event and the submit.
                if (!AppUtil.isFastClick()) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("order", orderId);
                    // The tracking type is "confirm" for accepted orders and "ready" for waiting
                    // ones; other states send only the order id.
                    if (OrderState.fromCode(status) == OrderState.Accepted) {
                        params.put("type", "confirm");
                    } else if (OrderState.fromCode(status) == OrderState.Waiting) {
                        params.put("type", "ready");
                    }
                    EventTracker.track("order.cancel", params);
                    submitCancel();
                }
                break;
            case R.id.btn_not_cancel:
                EventReporter.report(EventPage.CancelReasonNotCancel.getValue(), EventAction.Click.getValue());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is header
        Reason reason = reasons.get(position - 1);
        // The adapter is toggled with the same shifted index as the Reason lookup, and
        // reason.isSelected is read only after toggleItem runs.
        reasonAdapter.toggleItem(position - 1, view);

        // 取消原因 点击
        String action = reason.isSelected ?
                EventAction.Open.getValue() : EventAction.Close.getValue();
        EventReporter.reportCode(EventPage.CancelReason.getValue(), action, reason.code + "");
    }

    /**
     * Requires a reason code or a suggestion, then shows a waiting indicator, disables the button
     * and sends the request. Each outcome handler hides the waiting indicator and enables the
     * button again.
     */
    private void submitCancel() {
        String reasonCodes = getSelectedReasonCodes().trim();
        // This trimmed text decides emptiness and is sent as the appointment reason; the order
        // path reads the field again and sends it untrimmed.
        String reasonName = suggestionInput.getText().toString().trim();

        boolean flag = false;
        // if reason and suggestion both is empty, prompt user to choose reason code or input.
        if (TextUtils.isEmpty(reasonCodes) && TextUtils.isEmpty(reasonName)) {
            ToastUtil.showMessage("请选择或填写原因");
            EventReporter.reportState(EventPage.CancelSubmit.getValue(), EventAction.Click.getValue(), "0");
        } else {
            EventReporter.reportState(EventPage.CancelSubmit.getValue(), EventAction.Click.getValue(), "1");
            showWaitingWithMessage(getString(R.string.cancel_please_waitting));
            sureButton.setEnabled(false);
            // Appointments are cancelled by bookingId. Errors that are not ServiceException use code
            // -1024, which falls into the retry branch of showCancelErrorDialog.
            if (status == OrderState.AppointmentAccepted.getCode()) {
                OrderApi.cancelBooking(bookingId, "2", reasonCodes, reasonName, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to BaseResponse so its message can be shown in the
                        // success toast.
                        handleResponse((BaseResponse) (response));
                    }

                    public void handleResponse(BaseResponse data) {
                        onCancelAppointmentSuccess(bookingId, data.message);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof ServiceException) {
                            showCancelErrorDialog(((ServiceException) error).code, error.getLocalizedMessage());
                        } else {
                            showCancelErrorDialog(-1024, EDJApp.getInstance().getString(R.string.check_network));
                        }
                    }
                });
            } else {
                Order order = EDJApp.getInstance().getOrderManager() == null ? null : EDJApp.getInstance().getOrderManager().getOrder(bookingId);
                if ((order != null) && (order.getDetail() != null) && (order.getDetail().type == 1)) {
                    flag = true;
                }
                if ((order != null) && (order.getDriverState() == DriverState.Calling)) {
                    flag = false;
                }
                OrderApi.cancelOrder(bookingType, role, bookingId, "", orderId, reasonCodes, suggestionInput.getText().toString(),
                        new ResponseListener<CancelOrderInfo>() {
                            @Override
                            public void onSuccess(RequestHandle handle, CancelOrderInfo data) {
                                // Passes the server's orderIds and bookingId from the response,
                                // not this activity's fields, so the local removal follows what
                                // the server reported.
                                onCancelOrderSucceed(data, data.orderIds, data.bookingId, role);
                            }

                            @Override
                            public void onError(RequestHandle handle, VolleyError error) {
                                // Every failure on this path offers a retry, whatever its type,
                                // without looking at any error code.
                                showNetworkRetryDialog(error.getLocalizedMessage());
                            }
                        });
            }
        }
    }

    /**
     * Shows the server message. Without an OrderManager it relaunches the app instead of returning
     * a result; otherwise it removes the booking locally and returns 201 with bookingId and
     * status.
     */
    private void onCancelAppointmentSuccess(String bookingId, String message) {
        log.debug("onCancelAppointmentSuccess: bookingId= " + bookingId);
        hideWaiting();
        sureButton.setEnabled(true);
        ToastUtil.showMessage(message);
        if (EDJApp.getInstance().getOrderManager() == null) {
            EDJApp.relaunch(this);
        } else {
            EDJApp.getInstance().getOrderManager().removeBooking(bookingId);
            Intent intent = new Intent();
            intent.putExtra("bookingId", bookingId);
            intent.putExtra("status", status);
            setResult(201, intent);
            finish();
        }
    }

    /**
     * An empty orders list counts as failure: only a toast is shown and the activity stays open,
     * so the user can try again.
     */
    private void onCancelOrderSucceed(CancelOrderInfo cancelOrderResponse, List<String> orders, String bookingId, int role) {
        log.debug("onCancelOrderSucceed:" + orders.toString());
        hideWaiting();
        sureButton.setEnabled(true);
        if (orders.size() == 0) {
            log.debug("取消订单失败");
            ToastUtil.showMessage("取消订单失败");
        } else {
            log.debug("deleted orders:" + orders.toString());
            ToastUtil.showMessage("取消订单成功");

            if (EDJApp.getInstance().getOrderManager() == null) {
                EDJApp.relaunch(this);
            } else {
                EDJApp.getInstance().getOrderManager().removeOrders(bookingId, orders, role);
                ServiceConfig serviceinfo = (ServiceConfig) EventBus.getInstance().get(ServiceConfig.class);

                // Source "170" forces the payment check whatever ServiceConfig says; otherwise the
                // check needs an enabled ServiceConfig. In both branches enterprise users and H5
                // launches skip it.
                if (!TextUtils.isEmpty(source) && source.equals("170") && !UserSession.isEnterpriseUser() && !isFromH5) {
                    goToPaymentIfNeeded(cancelOrderResponse);
                } else if (serviceinfo != null && serviceinfo.isEnabled() && !UserSession.isEnterpriseUser() && !isFromH5) {
                    goToPaymentIfNeeded(cancelOrderResponse);

                }
                // The result is set, posted and the screen finished whether or not the payment
                // screen was started, so that screen ends up on top.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("orderIds", (ArrayList<String>) orders);
                intent.putExtra("bookingId", bookingId);
                intent.putExtra("status", status);
                setResult(201, intent);
                // Posted on the app-wide bus so listeners besides the activity receiving the
                // result also learn of the cancel.
                AppGlobals.eventBus.post(new CancelResultEvent(intent));
                finish();
            }
        }
    }

    /**
     * Opens CancelOrderPaymentActivity only when a fee detail exists, its totalCost parses above
     * zero, payStatus is 0 and skipPayment is false. E.g. totalCost "5.0", payStatus 0 and source
     * "170" open payment, while source "2" sets skipPayment and skips it.
     */
    public void goToPaymentIfNeeded(CancelOrderInfo cancelOrderResponse) {
        OrderInfo2 detail = cancelOrderResponse.cancelFeeDetail;
        if (detail != null && detail.feeDetail != null) {
            boolean hasPay = detail.payStatus != 0;
            boolean needPay = false;
            if (!TextUtils.isEmpty(source)) {
                // Assigned only when source is non-empty; with no source, skipPayment keeps its
                // earlier value, which is false unless set before.
                skipPayment = "2".equals(source) || "1".equals(source) || "31".equals(source);
            }
            if (AppUtil.parseDouble(detail.feeDetail.totalCost) > 0 && !hasPay && !needPay&& !skipPayment) {
                Intent intent = new Intent(this, CancelOrderPaymentActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("source",source);
                startActivity(intent);
            }
        }
    }

    /**
     * Enables the button again and offers cancel or retry. The right button reruns submitCancel,
     * which reads the current selections and text again.
     */
    private void showNetworkRetryDialog(String message) {
        hideWaiting();
        sureButton.setEnabled(true);
        DialogUtils.showConfirmDialog(this, null, message, "取消",
                "重试", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            submitCancel();
                        }
                    }
                });
    }

    /**
     * Codes 3018 to 3021 end in a one-button dialog that finishes the activity with no retry; all
     * other codes get the cancel-or-retry dialog.
     */
    private void showCancelErrorDialog(int errorCode, String message) {
        hideWaiting();
        sureButton.setEnabled(true);
        switch (errorCode) {
            case 3018:
            case 3019:
            case 3020:
            case 3021:
                DialogUtils.showSingleButtonDialog(this, null, message, getResources().getString(R.string.common_affirm), new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            default:
                DialogUtils.showConfirmDialog(this, null, message, "取消",
                        "重试", new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                dialog.dismiss();
                                if (button == ConfirmDialog.DialogButton.RIGHT) {
                                    submitCancel();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Only onOrderUpdated acts on order events; this and the other OrderListener callbacks do
     * nothing here.
     */
    @Override
    public void onOrderCreated(String orderId) {

    }

    @Override
    public void onOrderStatusChanged(String status, String orderId) {

    }

    @Override
    public void onOrderRemoved(String orderId) {

    }

    @Override
    public void onOrderAdded(String orderId, Order bean) {

    }

    /**
     * Finishes without setting a result when the update is for this orderId and the order was
     * cancelled by the driver or is in the driving or destination state.
     */
    @Override
    public void onOrderUpdated(String orderId, Order bean) {
        if ((bean != null) && (bean.orderId != null && bean.orderId.equals(this.orderId) && (bean.getStatus() == OrderState.CanceledByDriver
                || bean.getStatus() == OrderState.Driving || bean.getStatus() == OrderState.Destination))) {
            finish();
        }
    }

    @Override
    public void onOrderCanceled(String orderId) {

    }

    @Override
    public void onOrderFinished(String orderId) {

    }

    @Override
    public void onOrderMessage(String orderId, String message) {

    }

    @Override
    public void onOrderTraceUpdated(String orderId, OrderTraceInfo orderTrace) {

    }

    @Override
    public void onDriverArrived(String orderId) {

    }

    @Override
    public void onOrderPaid(String orderId) {

    }
}
