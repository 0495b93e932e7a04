/*
 * Builds a vertical, centred column in code: an indeterminate ProgressBar over a white message
 * TextView, padded 20 dp on every side. setMessage replaces the text.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Content of the loading dialog: a spinner over a message. */
public class EDJProgressDialogView extends LinearLayout {

    private final TextView messageView;

    public EDJProgressDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 20 dp in pixels, for example 60 px at density 3; the message sits half that distance
        // below the spinner.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Opaque white, given as an ARGB value.
        messageView.setTextColor(0xffffffff);
        messageView.setPadding(0, pad / 2, 0, 0);
        addView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
