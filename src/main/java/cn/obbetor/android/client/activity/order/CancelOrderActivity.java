/*
 * Cancels an accepted, waiting or booked order after the user picks reasons or writes a
 * suggestion. The launching intent supplies ids, role, booking type and status. The status chooses
 * which reason list and tip text are read from the cached CommonConfig, and which API is called.
 * Appointments go through OrderApi.cancelAppointment and other orders through
 * OrderApi.cancelOrder; on success the OrderManager is updated and result 201 carries the
 * cancelled ids back to the caller. While open, the screen listens to the OrderManager and closes
 * itself when its own order moves on.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.data.AppCache;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.util.EDJToast;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.order.ui.cancel.ReasonAdapter;
import cn.obbetor.android.client.beans.CommonConfig;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ConfigApi;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.view.EDJButtonWithIcon;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OrderManager.OrderListener {

    private String orderId;
    private String bookingId;
    /**
     * Overwritten in onCreate by the bookingType extra, which is null when the extra is absent.
     */
    private String bookingType = "";
    /**
     * Passed to cancelOrder and removeOrders; 0 when the extra is missing.
     */
    private int role;
    /**
     * Counts config refetches in loadReasons, which allows at most one per screen.
     */
    private int retryCount;

    private ReasonAdapter reasonAdapter;

    private ListView reasonList;
    private EditText suggestionInput;
    private EDJButtonWithIcon cancelButton;
    private TextView tipView;

    /**
     * Shared with ReasonAdapter: loadReasons clears and refills this same instance, so
     * notifyDataSetChanged in bindReasonAdapter picks up the new items.
     */
    private List<Reason> reasons = new ArrayList<Reason>();

    /**
     * Order state code from the intent, -1 when absent; -1 skips both reason loading and the tip.
     */
    private int status;

    private static Logger logger = Logger.create("CancelOrderActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_cancel_order);

        setTopTopic(getString(R.string.cancel_order_title));

        // Registered only for a signed-in user with an order manager; onDestroy removes it.
        if (UserSession.isLoggedIn() && EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().addOrderListener(this);
        }

        if (getIntent() != null) {
            bookingId = getIntent().getStringExtra("bookingId");
            orderId = getIntent().getStringExtra("orderId");
            status = getIntent().getIntExtra("status", -1);
            role = getIntent().getIntExtra("role", 0);
            bookingType = getIntent().getStringExtra("bookingType");
            // Reasons are loaded before the views exist; bindReasonAdapter then attaches the
            // filled list.
            loadReasons();
        }

        setLeftBtnBak(R.drawable.btn_title_back);
        initViews();
        bindReasonAdapter();
        showCancelTip();
    }

    private void initViews() {
        reasonList = (DragListView) findViewById(R.id.reason_listview);
        suggestionInput = (EditText) findViewById(R.id.edt_suggestion);
        cancelButton = (EDJButtonWithIcon) findViewById(R.id.cancel_order_btn);
        tipView = (TextView) findViewById(R.id.cancel_order_tip1_tv);

        reasonList.setOnItemClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindReasonAdapter() {
        // The first call creates the adapter over reasons; later calls, such as after a config
        // refetch, only notify it.
        if (reasonAdapter == null) {
            reasonAdapter = new ReasonAdapter(this, reasons);
            reasonList.setAdapter(reasonAdapter);
        } else {
            reasonAdapter.notifyDataSetChanged();
        }

        // Runs on both paths, so the list is refitted whenever its items change.
        AppUtil.fitListViewHeight(reasonList);
    }

    private void showCancelTip() {
        if (status == -1) {
            return;
        }
        // Each of the three statuses has its own description in config; any other status, a null
        // config or a null description leaves the tip text as laid out.
        CommonConfig conf = AppCache.getConfig();
        if (conf != null) {
            if (status == OrderState.Accepted.getValue()) {
                if (conf.descReceived != null) {
                    tipView.setText(conf.descReceived);
                }
            } else if (status == OrderState.Waiting.getValue()) {
                if (conf.descReady != null) {
                    tipView.setText(conf.descReady);
                }
            } else if (status == OrderState.AppointmentAccepted.getValue()) {
                if (conf.descBooking != null) {
                    tipView.setText(conf.descBooking);
                }
            }
        }
    }

    private void loadMockReasons() {
        reasons = new ArrayList<Reason>();
        for (int i = 0; i < 10; ++i) {
            reasons.add(new Reason(i, "这是一个消单原因 " + i));
        }
    }

    private void loadReasons() {

        if (status == -1) {
            return;
        }

        // Cleared before refilling, so a second pass after a refetch does not duplicate entries.
        reasons.clear();
        CommonConfig conf = AppCache.getConfig();

        if (conf != null) {

            if (status == OrderState.Accepted.getValue()) {
                if (conf.cancelReasonReceived != null) {
                    // New Reason objects are built, so toggling selection in this screen does not
                    // touch the cached config entries.
                    for (Reason r : conf.cancelReasonReceived) {
                        reasons.add(new Reason(r.getCode(), r.getText()));
                    }
                }
            } else if (status == OrderState.Waiting.getValue()) {
                if (conf.cancelReasonReady != null) {
                    for (Reason r : conf.cancelReasonReady) {
                        reasons.add(new Reason(r.getCode(), r.getText()));
                    }
                }
            } else if (status == OrderState.AppointmentAccepted.getValue()) {
                if (conf.cancelReasonBooking != null) {
                    for (Reason r : conf.cancelReasonBooking) {
                        reasons.add(new Reason(r.getCode(), r.getText()));
                    }
                }
            }
        }

        // 本地没有取消原因时，重新拉取一次配置
        if ((conf == null || reasons.size() == 0) && retryCount < 1) {
            // Example: with an empty cache retryCount is 0, so one fetch starts; its callback
            // raises retryCount to 1 before calling loadReasons again, so the second pass cannot
            // fetch again even if still empty. The callback's config argument is not read; the
            // second pass reads AppCache again.
            ConfigApi.fetchCommonConfig(new ConfigCallback<Integer, CommonConfig, String>() {
                @Override
                public void onResult(Integer resultCode, CommonConfig config,
                              String message) {
                    retryCount++;
                    loadReasons();
                    bindReasonAdapter();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal is attempted even when onCreate did not register this listener, such as for a
        // signed-out user.
        if (EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().removeOrderListener(this);
        }
    }

    /**
     * @return String 用户选中的取消原因编码，以逗号分隔
     */
    private String getSelectedReasonCodes() {

        // Example: with reasons 2 and 5 selected this builds "2,5,", and the trailing comma is
        // then removed to give "2,5"; with none selected the result is empty.
        StringBuffer reasons = new StringBuffer();

        for (Reason reason : this.reasons) {
            if (reason.isSelected) {
                reasons.append(reason.getCode()).append(",");
            }
        }

        if (reasons.length() > 0) {
            reasons.delete(reasons.length() - 1, reasons.length());
        }

        return reasons.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_order_btn:
                // The tracked type is confirm for Accepted and ready for Waiting; other statuses
                // send only the order id.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("order", this.orderId);
                if (OrderState.fromCode(status) == OrderState.Accepted) {
                    map.put("type", "confirm");
                } else if (OrderState.fromCode(status) == OrderState.Waiting) {
                    map.put("type", "ready");
                }
                EventTracker.track("order.cancel", map);
                submitCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        logger.debug("position=" + position);
        // The adapter index is one less than the list position, so position 1 toggles item 0.
        reasonAdapter.toggleItem(position - 1, view);
    }

    private void submitCancel() {

        String selectedReasonCodes = getSelectedReasonCodes().trim();
        String suggestion = suggestionInput.getText().toString().trim();

        logger.debug("selectedReasonCodes =" + selectedReasonCodes + ", suggestion =" + suggestion);

        // At least one reason code or a non-blank suggestion is required; either alone is enough.
        if (TextUtils.isEmpty(selectedReasonCodes) && TextUtils.isEmpty(suggestion)) {
            EDJToast.showToast(this, "请填写您取消订单的原因，我们会努力改进服务", Toast.LENGTH_SHORT);
        } else {
            showProgressDialog(getString(R.string.pleasewait_waiting));

            // Booked orders are cancelled by booking id only; every other status uses the order
            // cancel call with both order and booking ids.
            if (status == OrderState.AppointmentAccepted
                    .getValue()) {
                OrderApi.cancelAppointment(
                        UserSession.getToken(),
                        bookingId, "2", selectedReasonCodes, suggestion, new ResultCallback2<Integer, String>() {
                            @Override
                            public void onResult(Integer resultCode,
                                          String message) {

                                if (resultCode == 0) {
                                    onAppointmentCancelled(bookingId);
                                } else {
                                    onCancelOrderFailed(resultCode, message);
                                }
                            }
                        });
            } else {
                // The suggestion is read from the field again untrimmed here, while the check
                // above used the trimmed text.
                OrderApi.cancelOrder(UserSession.getToken(),
                        bookingType,
                        role,
                        bookingId,
                        orderId,
                        selectedReasonCodes,
                        suggestionInput.getText().toString(),
                        new SubmitResultCallback<Integer, String, List<String>, String>() {
                            @Override
                            public void onSubmitResult(Integer resultCode, String bookingId, List<String> orderIds,
                                          String message) {
                                if (resultCode == 0) {
                                    // Success needs result code 0 and a non-empty booking id in
                                    // the response; anything else offers a retry.
                                    if (bookingId.length() > 0) {
                                        onCancelOrderSucceed(orderIds, bookingId, role);
                                    } else {
                                        showRetryDialog(message);
                                    }
                                } else {
                                    showRetryDialog(message);
                                }
                            }
                        });
            }
        }
    }

    private void onAppointmentCancelled(String bookingId) {

        logger.debug("onCancelAppointmentSuccess: bookingId= " + bookingId);
        hideWaiting();

        EDJToast.showToast(this, "取消订单成功", Toast.LENGTH_SHORT);

        // Without an order manager the app is relaunched instead of returning a result.
        if (EDJApp.getInstance().getOrderManager() == null) {
            EDJApp.relaunch(this);
        } else {
            EDJApp.getInstance().getOrderManager()
                    .removeAppointment(bookingId);

            Intent intent = new Intent();
            intent.putExtra("bookingId", bookingId);
            intent.putExtra("status", status);
            // Result 201 carries the booking id and the original status back to the calling
            // screen.
            setResult(201, intent);

            finish();
        }
    }

    private void onCancelOrderSucceed(List<String> orderIds, String bookingId, int role) {
        logger.debug("onCancelOrderSucceed:" + orderIds.toString());

        hideWaiting();
        // An empty id list counts as failure: a toast is shown and the screen stays open.
        if (orderIds.size() == 0) {
            logger.debug("取消订单失败");
            EDJToast.showToast(this, "取消订单失败", Toast.LENGTH_SHORT);
        } else {
            logger.debug("deleted orders:" + orderIds.toString());

            EDJToast.showToast(this, "取消订单成功", Toast.LENGTH_SHORT);

            if (EDJApp.getInstance().getOrderManager() == null) {
                EDJApp.relaunch(this);
            } else {
                EDJApp.getInstance().getOrderManager()
                        .removeOrders(bookingId, orderIds, role);

                Intent intent = new Intent();
                // The cast requires the callback's list to be an ArrayList at runtime; any other
                // List type throws ClassCastException here.
                intent.putStringArrayListExtra("orderIds", (ArrayList<String>) orderIds);
                intent.putExtra("bookingId", bookingId);
                intent.putExtra("status", status);
                setResult(201, intent);

                finish();
            }
        }
    }

    private void showRetryDialog(String content) {
        hideWaiting();
        DialogUtils.showConfirmDialog(CancelOrderActivity.this, null, content, "取消",
                "重试", new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog,
                                             ConfirmDialog.DialogButton which) {
                        dialog.dismiss();
                        if (which == ConfirmDialog.DialogButton.RIGHT) {
                            // Retrying reruns submitCancel, which reads the current selection and
                            // suggestion again.
                            submitCancel();
                        }
                    }

                });
    }

    private void onCancelOrderFailed(int resultCode, String message) {
        hideWaiting();
        // These four codes end the flow, because the only button closes both the dialog and the
        // screen; every other code offers a retry.
        if (resultCode == 3018 || resultCode == 3019 || resultCode == 3020
                || resultCode == 3021) {
            DialogUtils.showSingleButtonDialog(CancelOrderActivity.this, null, message,
                    getResources().getString(R.string.common_affirm),
                    new ConfirmDialog.DialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog,
                                                 ConfirmDialog.DialogButton which) {
                            dialog.dismiss();
                            finish();
                        }

                    });
        } else {
            DialogUtils.showConfirmDialog(CancelOrderActivity.this, null, message,
                    "取消", "重试", new ConfirmDialog.DialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog,
                                                 ConfirmDialog.DialogButton which) {
                            dialog.dismiss();
                            if (which == ConfirmDialog.DialogButton.RIGHT) {
                                submitCancel();
                            }
                        }

                    });
        }
    }

    // Listener callback -- start
    @Override
    public void onOrderCreated(String orderId) {
    }

    /**
     * This and the other empty callbacks satisfy OrderManager.OrderListener; only status changes
     * act on this screen.
     */
    @Override
    public void onOrderCanceled(String reason, String orderId) {
    }

    @Override
    public void onOrderRemoved(String orderId) {
    }

    @Override
    public void onOrderAdded(String reason, Order order) {
    }

    @Override
    public void onOrderStatusChanged(String reason, final Order order) {
        if (order != null) {
            // Only this screen's own order closes it, when it reaches CanceledByDriver, Driving
            // or Destination.
            if (order.getOrderId() != null && order.getOrderId().equals(orderId)
                    && (order.getStatus() == OrderState.CanceledByDriver
                    || order.getStatus() == OrderState.Driving
                    || order.getStatus() == OrderState.Destination)) {
                finish();
            }
        }
    }

    @Override
    public void onOrderFinished(String orderId) {
    }

    @Override
    public void onOrderMessage(String orderId, String source) {
    }


    @Override
    public void onOrderTraceUpdated(String orderId, OrderTraceInfo orderTraceInfo) {

    }

    @Override
    public void onOrderPaid(String orderId) {

    }

    @Override
    public void onOrderCommented(String orderId) {

    }

    // Listener callback -- end
}
