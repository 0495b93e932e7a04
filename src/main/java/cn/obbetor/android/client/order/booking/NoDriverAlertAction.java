/*
 * Shows a one-button "预约失败" alert for an order with no driver, using the order item's timeout
 * message as the body. It reports a visit event when the alert is shown and a confirm event on
 * click.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.module.order.ui.current.RecentOrder;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable;

import java.util.List;

public class NoDriverAlertAction extends OrderAction {
    public NoDriverAlertAction(Context context, String orderId, OrderListItem listener, int orderIndex,
                        List<RecentOrder> orders, DeferredRunnable confirmCallback) {
        super(context, orderId, listener, orderIndex, orders, confirmCallback);
    }

    @Override
    public void execute() {
        // With several orders the title is numbered from one, e.g. orderIndex 0 gives "订单1:预约失败";
        // a single order gets the plain title.
        String dialogTitle = String.format("订单%d", (orderIndex + 1)) +
                ":预约失败";
        if (orders.size() == 1)
            dialogTitle = "预约失败";

        // The inherited title field holds the dialog body, not the dialog title.
        title = listener.timeoutMessage;

        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(),
                dialogTitle,
                title,
                BaseApplication.getGlobalContext().getString(R.string.common_affirm),
                (dialog, which) -> {
                    EventReporter.reportConfirm(EventPage.CallingNoDriver.getValue(), EventAction.Click.getValue(), "0");
                    dialog.dismiss();
                    // The confirm callback is optional and runs after the dialog is dismissed.
                    if (confirmCallback != null)
                        confirmCallback.run();
                });
        EventReporter.report(EventPage.CallingNoDriver.getValue(), EventAction.Visit.getValue());
    }
}
