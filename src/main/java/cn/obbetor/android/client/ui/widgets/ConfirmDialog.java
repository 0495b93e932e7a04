/*
 * Inflates one fixed layout with a title, a message, an optional custom content view and three
 * buttons, then shows either the left/right pair or the single button. Setting non-empty left or
 * right text switches to the pair. Every button click goes through onClick: if a
 * DialogClickListener is set it receives the button; otherwise the left button calls onCancel and
 * the others call onConfirm, both of which dismiss the dialog and can be overridden by subclasses.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** Dialog with a title, a message (or a custom view) and one or two buttons. */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * ONE stands for the single button.
     */
    public enum DialogButton { LEFT, RIGHT, ONE }

    public interface DialogClickListener {
        void onClick(Dialog dialog, DialogButton button);
    }

    public interface ProtocolClickListener {
        void onClick(Dialog dialog, String action);
    }

    protected final TextView titleView;
    protected final TextView messageView;
    protected final Button leftButton;
    protected final Button rightButton;
    protected final Button singleButton;
    /**
     * When set, this listener takes over all button handling, so the default dismiss no longer
     * runs and it has to close the dialog itself.
     */
    protected DialogClickListener listener;

    public ConfirmDialog(Context context) {
        // Defaults to one button.
        this(context, 1);
    }

    public ConfirmDialog(Context context, int buttonNumber) {
        this(context, buttonNumber, null);
    }

    public ConfirmDialog(Context context, int buttonNumber, View view) {
        super(context);
        // Has to come before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_confirm_dialog);
        titleView = (TextView) findViewById(R.id.ui_dialog_title);
        messageView = (TextView) findViewById(R.id.ui_dialog_message);
        leftButton = (Button) findViewById(R.id.ui_dialog_left);
        rightButton = (Button) findViewById(R.id.ui_dialog_right);
        singleButton = (Button) findViewById(R.id.ui_dialog_single);
        // A custom view takes the message's place in the content frame.
        if (view != null) {
            messageView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.ui_dialog_content)).addView(view);
        }
        // Two buttons when asked for 2, or when there is a custom view and the count isn't 1:
        // (view, 0) gives two, (view, 1) gives one, and (null, 0) gives one.
        boolean two = buttonNumber == 2 || view != null && buttonNumber != 1;
        setButtonNumber(two ? 2 : 1);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        // The single button shows the platform's OK string until other text is set.
        singleButton.setText(android.R.string.ok);
    }

    private void setButtonNumber(int number) {
        // Exactly one layout shows at a time: either the pair or the single button.
        leftButton.setVisibility(number == 2 ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(number == 2 ? View.VISIBLE : View.GONE);
        singleButton.setVisibility(number == 2 ? View.GONE : View.VISIBLE);
    }

    public ConfirmDialog setListener(DialogClickListener listener) {
        this.listener = listener;
        // Returns this so calls can be chained.
        return this;
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title row.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitleRes(int resId) {
        // Resource id 0 counts as no title and hides the row.
        setTitleText(resId == 0 ? null : getContext().getString(resId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessageRes(int resId) {
        // Resource id 0 counts as no message and hides the row.
        setMessage(resId == 0 ? null : getContext().getString(resId));
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /** Style 3 shows the message left-aligned, any other the default centred one. */
    public void setStyle(int style) {
        setMessageGravity(style == 3 ? android.view.Gravity.LEFT : android.view.Gravity.CENTER);
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
        // Any non-empty side text switches to two buttons; empty text leaves the button count as
        // it was.
        if (text != null && text.length() > 0) setButtonNumber(2);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
        if (text != null && text.length() > 0) setButtonNumber(2);
    }

    public void setSingleButtonText(CharSequence text) {
        singleButton.setText(text);
    }

    public void setLeftButtonRes(int resId) {
        // An id of 0 leaves the current text unchanged.
        if (resId != 0) setLeftButtonText(getContext().getString(resId));
    }

    public void setRightButtonRes(int resId) {
        if (resId != 0) setRightButtonText(getContext().getString(resId));
    }

    public void setSingleButtonRes(int resId) {
        if (resId != 0) setSingleButtonText(getContext().getString(resId));
    }

    /** Sets message, title and the text of the single button; each may be null. */
    public ConfirmDialog withTexts(CharSequence message, CharSequence title, CharSequence positive) {
        setMessage(message);
        setTitleText(title);
        // A null positive text keeps the current single-button text, while a null message or title
        // hides its row.
        if (positive != null) setSingleButtonText(positive);
        return this;
    }

    /** Called when the right or single button confirms; closes the dialog. */
    public void onConfirm() {
        dismiss();
    }

    /** Called when the left button cancels; closes the dialog. */
    public void onCancel() {
        dismiss();
    }

    public void dismissOnConfirm() {
        // Goes through onConfirm, so any subclass override runs as well.
        onConfirm();
    }

    public void dismissOnCancel() {
        // Goes through onCancel, so any subclass override runs as well.
        onCancel();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the left or right button counts as the single button.
        DialogButton button = v == leftButton ? DialogButton.LEFT : v == rightButton ? DialogButton.RIGHT : DialogButton.ONE;
        if (listener != null) {
            listener.onClick(this, button);
        } else if (button == DialogButton.LEFT) {
            onCancel();
        } else {
            onConfirm();
        }
    }
}
