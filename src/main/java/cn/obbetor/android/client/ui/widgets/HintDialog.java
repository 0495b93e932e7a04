/*
 * A one-button ConfirmDialog preset with its title, message and button text taken from resources;
 * its listener wrapper dismisses the dialog before passing the click on.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;

import cn.obbetor.android.client.R;

/** One-button hint shown before dialling a driver's virtual number. */
public class HintDialog extends ConfirmDialog {

    public HintDialog(Context context) {
        super(context, 1);
        setTitleRes(R.string.ui_hint_title);
        setMessageRes(R.string.ui_hint_virtual_number);
        setSingleButtonRes(R.string.ui_hint_button);
    }

    @Override
    public HintDialog setListener(DialogClickListener listener) {
        // Dismisses first, then forwards the click; with a null listener a click only dismisses.
        super.setListener((dialog, button) -> {
            dialog.dismiss();
            if (listener != null) listener.onClick(dialog, button);
        });
        // The covariant return keeps chained calls typed as HintDialog.
        return this;
    }
}
