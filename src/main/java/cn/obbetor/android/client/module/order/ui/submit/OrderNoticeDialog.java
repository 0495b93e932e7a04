package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.Dialog;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/**
 * Asks the user to check the order before it is sent again: the pickup point and either the
 * destination (type 1) or the contact (type 2). Confirm sends it; "change" goes back to fix the
 * destination (onClose(true)) or the contact (onClose(false)).
 */
public final class OrderNoticeDialog {

    public static final int TYPE_DESTINATION = 1;

    private OrderNoticeDialog() {
    }

    public static Dialog show(String title, String name, String detail, final int type,
                              final ResultCallback<Boolean> onConfirm, final ResultCallback<Boolean> onClose) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) return null;
        ConfirmDialog dialog = new ConfirmDialog(activity, 2);
        dialog.setTitleText(title);
        dialog.setMessage(name + "\n" + detail);
        dialog.setLeftButtonRes(R.string.ui_notice_change);
        dialog.setRightButtonRes(R.string.ui_notice_confirm);
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog d, ConfirmDialog.DialogButton button) {
                d.dismiss();
                if (button == ConfirmDialog.DialogButton.RIGHT) {
                    if (onConfirm != null) onConfirm.onResult(true);
                } else if (onClose != null) {
                    onClose.onResult(type == TYPE_DESTINATION);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
