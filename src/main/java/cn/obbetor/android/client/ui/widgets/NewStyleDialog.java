package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;

/** ConfirmDialog in the newer look: bold title, message aligned left. */
public class NewStyleDialog extends ConfirmDialog {

    public NewStyleDialog(Context context, int buttonNumber) {
        super(context, buttonNumber);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        setMessageGravity(android.view.Gravity.LEFT);
    }
}
