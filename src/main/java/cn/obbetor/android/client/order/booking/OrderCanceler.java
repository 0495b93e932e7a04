/*
 * Drives one order's cancellation. confirmCancel either opens the fee page or shows a yes/no
 * dialog, and only the dialog's positive button calls cancel. cancel sends the request and reports
 * through the optional callback. Each response reads the callback field when it arrives, so a
 * callback set after sending still hears the outcome. The dialog field holds the one confirmation
 * on screen, and each confirmCancel replaces it.
 */
package cn.obbetor.android.client.order.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.order.ui.cancel.OrderCancelFeeActivity;
import cn.obbetor.android.client.order.model.CancelOrderInfo;
import cn.obbetor.android.client.order.response.OrderListItem;

/** Asks the user to confirm, then cancels one order; the screen follows through the callback. */
public class OrderCanceler {

    /**
     * onCancelStart comes before the request, and onCancelEnd comes before the outcome callback.
     * On an error that is not an ApiError, only onCancelEnd runs and a toast follows. Nothing runs
     * at all when no callback is set.
     */
    public interface CancelCallback {
        void onCancelStart();

        void onCancelEnd();

        void onCancelSuccess(String orderNumber, String bookingId);

        /** The server had already dropped the order. */
        void onCancelRemoved(String orderNumber, String bookingId, String message);
    }

    private final Context context;
    private final OrderListItem order;
    /**
     * May stay null; every use checks it first.
     */
    private CancelCallback callback;
    /**
     * The confirmation now shown, or null; kept so that dismissDialog and a repeated confirmCancel
     * can close it.
     */
    private Dialog dialog;

    public OrderCanceler(Context context, OrderListItem order) {
        this.context = context;
        this.order = order;
    }

    public void setCancelCallback(CancelCallback callback) {
        this.callback = callback;
    }

    /**
     * Once a driver has the order, opens the cancel page (its fee, then the reasons); before that,
     * shows the confirmation, and cancelling runs on "yes".
     */
    public void confirmCancel(String reasonCode, final String reasonDetail) {
        // Closing any earlier dialog first keeps at most one confirmation on screen.
        dismissDialog();
        // With a driver assigned, no dialog is shown and cancel is never called here; the fee page
        // receives the order's ids, state, channel and source as extras.
        if (BookOrderManager.isDriverAssigned(order)) {
            Intent intent = new Intent(context, OrderCancelFeeActivity.class);
            intent.putExtra("bookingId", order.bookingId);
            intent.putExtra("status", order.orderStateCode);
            intent.putExtra("orderId", order.orderId);
            intent.putExtra("role", 0);
            intent.putExtra("bookingType", order.channel);
            intent.putExtra("source", order.source);
            context.startActivity(intent);
            return;
        }
        dialog = new AlertDialog.Builder(context).setMessage("确定要取消订单吗？")
                .setNegativeButton("再等等", null)
                .setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Uses the reason given to confirmCancel; the negative button has a null
                        // listener, so it only dismisses.
                        cancel(reasonCode, reasonDetail);
                    }
                }).show();
    }

    /** Closes the confirmation, e.g. once a driver took the order meanwhile. */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a closed dialog is not
        // held.
        dialog = null;
    }

    private void cancel(String reasonCode, String reasonDetail) {
        // Without an order nothing is sent and the callback hears nothing, not even onCancelStart.
        if (order == null) {
            return;
        }
        if (callback != null) {
            callback.onCancelStart();
        }
        // The channel code comes from the order's channel type; the ids sent are the booking id,
        // order number and order id.
        OrderApi.cancelOrder(order.getChannelType().getCode(), 0, order.bookingId, order.orderNumber, order.orderId,
                reasonCode, reasonDetail, new ResponseListener<CancelOrderInfo>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, CancelOrderInfo result) {
                        // onCancelEnd comes first, so a loading state ends before success is
                        // handled.
                        if (callback != null) {
                            callback.onCancelEnd();
                            callback.onCancelSuccess(order.orderNumber, order.bookingId);
                        }
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        if (callback == null) {
                            return;
                        }
                        callback.onCancelEnd();
                        // An ApiError is taken as the server having dropped the order, and its
                        // message is passed on; any other VolleyError, such as a timeout, counts
                        // as a network failure.
                        if (error instanceof ApiError) {
                            callback.onCancelRemoved(order.orderNumber, order.bookingId, error.getMessage());
                        } else {
                            // The toast asks the user to check the network and retry; it is
                            // skipped too when no callback is set, because of the early return
                            // above.
                            Toast.makeText(context, "取消订单失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
