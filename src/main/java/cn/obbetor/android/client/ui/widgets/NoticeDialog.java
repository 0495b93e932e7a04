/*
 * Presents a server Notice as a ConfirmDialog. The constructor asks for two buttons only when the
 * notice has both Btns, setListener maps the pressed button back to its Btn, and showNotice fills
 * in the title, message and labels before showing.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;

import cn.obbetor.android.client.model.beans.Btn;
import cn.obbetor.android.client.model.beans.Notice;

/** Shows a server notice (title, content, left/right buttons) and hands back the button pressed. */
public class NoticeDialog extends ConfirmDialog {

    public interface Listener {
        void onClick(Dialog dialog, Btn btn);
    }

    private final Notice notice;

    public NoticeDialog(Context context, Notice notice) {
        // Two Btns give 2 buttons; one Btn or none gives 1.
        super(context, notice.btnLeft != null && notice.btnRight != null ? 2 : 1);
        this.notice = notice;
    }

    public void setListener(final Listener listener) {
        super.setListener((dialog, button) -> {
            // A button that is neither LEFT nor RIGHT is the single button, and it resolves the
            // way showNotice picks its label: the right Btn first, else the left.
            Btn btn = button == DialogButton.LEFT ? notice.btnLeft
                    : button == DialogButton.RIGHT ? notice.btnRight
                    : notice.btnRight != null ? notice.btnRight : notice.btnLeft;
            if (listener != null) listener.onClick(dialog, btn);
            else dialog.dismiss();
        });
    }

    public void showNotice() {
        setTitleText(notice.title);
        setMessage(notice.content);
        // Back and outside taps can't close it, so only a button ends the notice.
        setCancelable(false);
        Btn only = notice.btnRight != null ? notice.btnRight : notice.btnLeft;
        if (notice.btnLeft != null && notice.btnRight != null) {
            setLeftButtonText(notice.btnLeft.value);
            setRightButtonText(notice.btnRight.value);
        } else if (only != null) {
            setSingleButtonText(only.value);
        }
        show();
    }
}
