/*
 * A confirmation dialog whose layout and view fields are bound through the ViewMapping
 * annotations, then sized to three quarters of the screen width. It shows either one button or a
 * pair of left and right buttons. The button mode passed to the constructor picks one, and later
 * text setters can switch it again. Clicks are reported as a ButtonType to a Listener if one is
 * set; otherwise any button posts a confirming DismissEvent on the app event bus and closes the
 * dialog.
 */
package cn.obbetor.android.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.util.AppUtil;

@ViewMapping(R.layout.dialog_edj_custom2)
public class CustomDialog extends Dialog implements View.OnClickListener {
    @ViewMapping(R.id.btn_left)
    protected Button btnLeft;
    @ViewMapping(R.id.btn_right)
    protected Button btnRight;
    @ViewMapping(R.id.btn_single)
    protected Button btnSingle;
    @ViewMapping(R.id.ll_dialog_twobuttons_container)
    protected LinearLayout twoButtonsContainer;
    @ViewMapping(R.id.tv_dialog_title)
    protected TextView titleView;
    @ViewMapping(R.id.tv_dialog_message)
    protected TextView messageView;
    @ViewMapping(R.id.view_above)
    protected FrameLayout aboveView;
    @ViewMapping(R.id.view_above_default)
    protected View defaultAboveView;
    protected Listener mListener;

    /**
     * Uses the built-in area above the title: the caller-supplied frame is hidden and the default
     * view is shown.
     */
    public CustomDialog(Context context, int buttonMode) {
        super(context, R.style.style_edj_dialog);
        // The annotated fields are read right after this call, so the listener wiring below
        // depends on it having bound them from the layout.
        View view = ViewMapUtil.map(this);
        setContentView(view);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSingle.setOnClickListener(this);
        setButtonMode(buttonMode);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is 75% of the screen width, truncated to int, so a 1080-pixel screen gives 810.
        layoutParams.width = (int) (AppUtil.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(layoutParams);
        aboveView.setVisibility(View.GONE);
        defaultAboveView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the given view into the frame above the title and hides the default view; it also uses
     * a different dialog style.
     */
    public CustomDialog(Context context, int buttonMode, View aboveView) {
        super(context, R.style.style_edj_new_dialog);
        View view = ViewMapUtil.map(this);
        setContentView(view);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSingle.setOnClickListener(this);
        setButtonMode(buttonMode);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (AppUtil.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(layoutParams);
        // this.aboveView is the frame field, while the bare name is the parameter, which shadows
        // it.
        this.aboveView.addView(aboveView);
        this.aboveView.setVisibility(View.VISIBLE);
        defaultAboveView.setVisibility(View.GONE);
    }

    /**
     * Only the value 2 gives the two-button row; every other value, including 0 or 1, shows the
     * single button.
     */
    protected void setButtonMode(int buttonMode) {
        if (buttonMode == 2) {
            btnSingle.setVisibility(View.GONE);
            twoButtonsContainer.setVisibility(View.VISIBLE);
        } else {
            btnSingle.setVisibility(View.VISIBLE);
            twoButtonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the String setters, this sets the text without switching the button mode.
     */
    public void setLeftButtonText(int text) {
        btnLeft.setText(text);
    }

    /**
     * Empty or null text is ignored; otherwise the dialog switches to single-button mode.
     */
    public void setSingleButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            btnSingle.setText(text);
            btnSingle.setVisibility(View.VISIBLE);
            twoButtonsContainer.setVisibility(View.GONE);
        }
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Always switches to two-button mode, with no empty check, since the argument is a resource
     * id.
     */
    public void setRightButtonText(int text) {
        btnRight.setText(text);
        twoButtonsContainer.setVisibility(View.VISIBLE);
        btnSingle.setVisibility(View.GONE);
    }

    public void setSingleButtonTextRes(int textId) {
        btnSingle.setText(textId);
        btnSingle.setVisibility(View.VISIBLE);
        twoButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * Ids of 0 or below are ignored, leaving the title view's visibility unchanged.
     */
    public void setTitleTextRes(int textId) {
        if (textId > 0) {
            titleView.setText(textId);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // An id outside the three cases leaves buttonType null, and that null is still passed to
        // the listener.
        ButtonType buttonType = null;
        switch (v.getId()) {
            case R.id.btn_single:
                buttonType = ButtonType.ONE;
                break;
            case R.id.btn_left:
                buttonType = ButtonType.LEFT;
                break;
            case R.id.btn_right:
                buttonType = ButtonType.RIGHT;
                break;
        }

        // With a listener set, the dialog stays open and the listener decides whether to dismiss.
        // Without one, every button, left included, posts a confirm event and closes the dialog.
        if (mListener != null) {
            mListener.onButtonClick(this, buttonType);
        } else {
            postConfirmEvent();
        }
    }

    /**
     * Non-empty text switches to two-button mode; the left-side String setter behaves the same
     * way.
     */
    public void setRightButtonTextValue(String text) {
        if (!TextUtils.isEmpty(text)) {
            btnRight.setText(text);
            twoButtonsContainer.setVisibility(View.VISIBLE);
            btnSingle.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonTextValue(String text) {
        if (!TextUtils.isEmpty(text)) {
            btnLeft.setText(text);
            twoButtonsContainer.setVisibility(View.VISIBLE);
            btnSingle.setVisibility(View.GONE);
        }
    }

    /**
     * As with the title, ids of 0 or below are skipped.
     */
    public void setMessageTextRes(int textId) {
        if (textId > 0) {
            messageView.setText(textId);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a DismissEvent carrying true on the shared bus, then closes the dialog;
     * postCancelEvent does the same with false.
     */
    public void postConfirmEvent() {
        DismissEvent event = new DismissEvent(true);
        AppGlobals.adEventBus.post(event);
        dismiss();
    }

    public void postCancelEvent() {
        DismissEvent event = new DismissEvent(false);
        AppGlobals.adEventBus.post(event);
        dismiss();
    }

    /**
     * Passing null restores the default confirm-and-dismiss handling of clicks.
     */
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public enum ButtonType {
        ONE,
        LEFT,
        RIGHT
    }

    public interface Listener {
        void onButtonClick(Dialog dialog, ButtonType type);
    }

}
