/*
 * Extends the contact-change dialog so that confirming it sends the stored contact phone for the
 * current order to the order API. On success the dialog closes, a toast confirms and the order's
 * notice becomes that phone. On failure the confirm button is re-enabled and the error message is
 * shown.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.ui.driver.ModifyContactDialog;

import com.android.volley.Response;

class ContactUpdateTask extends ModifyContactDialog {

    final OrderFlowScrollView.OrderFlowActions actions;
    final ContactInfo contactInfo;

    ContactUpdateTask(OrderFlowScrollView.OrderFlowActions actions, Context context, ContactInfo contactInfo) {
        super(context);
        this.actions = actions;
        this.contactInfo = contactInfo;
    }

    @Override
    public void onSureClick() {
        super.onSureClick();

        // Disabled until the request ends, so repeated taps cannot send duplicate updates.
        setSureEnabled(false);

        OrderApi.modifyOrderContactPhone(actions.order.getDaijiaOrderSid(), contactInfo.phone, result -> {
            dismissDialog();
            ToastUtil.showMessage("修改联系人成功");

            if (actions.order != null) {
                actions.order.setOrderNotice(contactInfo.phone);
            }
        }, (Response.ErrorListener) error -> {
            setSureEnabled(true);
            ToastUtil.showMessage(error.getMessage());
        });
    }
}
