/*
 * Builds the order confirmation dialog from string resources and hands it, with the caller's click
 * listener, to DialogUtils.
 */
package cn.obbetor.android.client.util;

import android.app.Dialog;
import android.content.Context;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

/** The older order screens' confirm-before-calling dialog: the right-hand button places the order. */
public class DialogHelper {

    public static Dialog showOrderConfirmDialog(Context context, ConfirmDialog.DialogClickListener listener) {
        // The title is the tips text and the message is the call-driver text with a question mark.
        // The cancel and affirm texts are passed in that order, and the built dialog is returned
        // to the caller.
        return DialogUtils.showConfirmDialog(context, context.getString(R.string.tips),
                context.getString(R.string.call_driver) + "?", context.getString(R.string.cancel),
                context.getString(R.string.common_affirm), listener);
    }
}
