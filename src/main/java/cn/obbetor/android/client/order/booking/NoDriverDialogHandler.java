/*
 * Shows a single-button dialog telling the user that no driver has answered an order, and reports
 * tracking events for it. The heading names the order's position when several orders are listed.
 * The body is the listener's timeout message, or a string resource when that is empty. A visit
 * event is reported when the dialog is shown. Tapping the button reports a confirm event,
 * dismisses the dialog and then runs the deferred confirm callback if one was given.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.module.order.ui.current.RecentOrder;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;

import java.util.List;

public class NoDriverDialogHandler extends OrderAction {


    public NoDriverDialogHandler(Context context, String orderId, OrderListItem mOrder, int orderIndex, List<RecentOrder> orders, ListenerUtil.DeferredRunnable confirmCallback) {
        super(context, orderId, mOrder, orderIndex, orders, confirmCallback);
    }


    @Override
    public void execute() {

        // orderIndex is zero-based, so index 0 gives the heading "订单1:暂无司机应答"; with a single order
        // the number is dropped.
        String title = String.format("订单%d", (orderIndex + 1)) + ":" + "暂无司机应答";
        if (orders.size() == 1) {
            title = "暂无司机应答";
        }
        // The inherited this.title is the dialog body, separate from the local heading; without a
        // listener it keeps whatever value it already had.
        if (listener != null) {
            this.title = listener.timeoutMessage;
        }
        // A null or empty body is replaced by the generic call-failed string so the dialog never
        // shows a blank message.
        if (TextUtils.isEmpty(this.title)) {
            Logger.d("订单流"," >>> NoResponseHandler 最后使用了兜底的订单超时文案");
            this.title = BaseApplication.getGlobalContext().getResources().getString(R.string.txt_call_remote_failed);
        }
        DialogUtils.showSingleButtonDialog(
                context,
                title,
                this.title,
                BaseApplication.getGlobalContext().getString(R.string.common_ok),
                (dialog, which) -> {
                    EventReporter.reportConfirm(EventPage.CallingNoDriver.getValue(), EventAction.Click.getValue(), "0");
                    dialog.dismiss();
                    if (confirmCallback != null) {
                        confirmCallback.run();
                    }
                });
        // Reported as soon as the dialog is requested, independent of whether the user ever
        // confirms.
        EventReporter.report(EventPage.CallingNoDriver.getValue(), EventAction.Visit.getValue());
    }
}
