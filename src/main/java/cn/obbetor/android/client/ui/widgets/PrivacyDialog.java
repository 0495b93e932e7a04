/*
 * A ConfirmDialog built on the caller's view whose two buttons can report their server Btn's
 * action: once a TextClickListener is set, onClick hands it the action instead of running the
 * normal button handling.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.obbetor.android.client.model.beans.Btn;

/** Agreement dialog: a custom view with two buttons; each button may carry the action of a server Btn. */
public class PrivacyDialog extends ConfirmDialog {

    public interface TextClickListener {
        void onClick(Dialog dialog, String action);
    }

    private final Btn leftBtn;
    private final Btn rightBtn;
    private TextClickListener textClickListener;

    public PrivacyDialog(Context context, int buttonNumber, View view, Btn leftBtn, Btn rightBtn) {
        super(context, buttonNumber, view);
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
    }

    public void setTextClickListener(TextClickListener listener) {
        this.textClickListener = listener;
    }

    public void setButtonClickListener(DialogClickListener listener) {
        setListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Only the left and right buttons are diverted, and only while a TextClickListener is set,
        // so the setButtonClickListener listener hears them only without one.
        if (textClickListener != null && (v == leftButton || v == rightButton)) {
            Btn btn = v == leftButton ? leftBtn : rightBtn;
            // A missing Btn reports a null action.
            textClickListener.onClick(this, btn != null ? btn.action : null);
            return;
        }
        super.onClick(v);
    }
}
