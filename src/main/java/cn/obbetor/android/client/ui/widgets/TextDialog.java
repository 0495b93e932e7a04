/*
 * A title-less dialog from ui_text_dialog that shows text above a top button, plus a bottom button
 * when two are asked for. Both buttons route to onClick, which reports TOP or BOTTOM to the
 * Listener, or dismisses when no listener is set.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** Text with one or two stacked buttons (top confirms, bottom declines). */
public class TextDialog extends Dialog implements View.OnClickListener {

    public enum Button { TOP, BOTTOM }

    public interface Listener {
        void onClick(Dialog dialog, Button button);
    }

    private final TextView textView;
    private final View topButton;
    private final View bottomButton;
    private Listener listener;

    public TextDialog(Context context, int buttonNum) {
        super(context);
        // This must come before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_text_dialog);
        textView = (TextView) findViewById(R.id.ui_text_dialog_text);
        topButton = findViewById(R.id.ui_text_dialog_top);
        bottomButton = findViewById(R.id.ui_text_dialog_bottom);
        // With one button the dialog also can't be cancelled by back or an outside tap, so the top
        // button is the only way out.
        bottomButton.setVisibility(buttonNum > 1 ? View.VISIBLE : View.GONE);
        setCancelable(buttonNum > 1);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any view other than the top button reports BOTTOM.
            listener.onClick(this, v == topButton ? Button.TOP : Button.BOTTOM);
        } else {
            // With a listener set, dismissing is left to that listener.
            dismiss();
        }
    }
}
