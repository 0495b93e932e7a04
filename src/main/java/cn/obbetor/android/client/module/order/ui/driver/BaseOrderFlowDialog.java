/*
 * Builds a full-screen, non-cancelable order-flow dialog. The constructor inflates the layout from
 * the class's ViewMapping annotations and then wires the close, cancel and sure buttons.
 * Subclasses put their own layout into the ViewStub and override onSureClick, onCancelClick or
 * onBeforeDismiss. As written here, the close button, both default click handlers and the back key
 * all end in dismissDialog, so onBeforeDismiss runs before the dialog closes. The title and label
 * setters hide their views when given empty text. The visibility setters skip the call when the
 * view already has the requested state.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.order_flow_bottom_dialog)
public class BaseOrderFlowDialog extends Dialog {

    @ViewMapping(R.id.id_cl_title_container)
    private ConstraintLayout titleContainer;
    @ViewMapping(R.id.id_tv_dialog_title)
    private TextView titleText;
    @ViewMapping(R.id.id_tv_label)
    private TextView labelText;
    @ViewMapping(R.id.id_iv_dialog_close)
    private ImageView closeButton;
    @ViewMapping(R.id.id_tv_cancel)
    private TextView cancelButton;
    @ViewMapping(R.id.id_tv_sure)
    private TextView sureButton;
    @ViewMapping(R.id.id_ll_content_container)
    public ViewStub contentContainer;
    @ViewMapping(R.id.id_ll_button_container)
    public LinearLayout buttonContainer;

    public BaseOrderFlowDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The annotated view fields are read only after this call, and initListeners dereferences
        // them, so the call must stay ahead of the listener setup.
        setContentView(ViewMapUtil.map(this));
        // A translucent color is used as the window background, and the MATCH_PARENT layout below
        // stretches it over the whole screen behind the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources()
                                                                             .getColor(R.color.color_6619191a)));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initListeners();
    }

    private void initListeners() {
        // With cancelable set to false, touches outside the dialog and the back key never cancel
        // it on their own. Closing goes through the buttons or the onBackPressed override.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        closeButton.setOnClickListener(view -> {
            dismissDialog();
        });

        cancelButton.setOnClickListener(view -> {
            onCancelClick();
        });
        sureButton.setOnClickListener(view -> {
            onSureClick();
        });
    }

    public void setSureText(String text) {
        sureButton.setText(text);
    }

    public void onCancelClick() {
        dismissDialog();
    }

    /**
     * The default closes the dialog. An override that omits dismissDialog keeps the dialog open
     * after the tap.
     */
    public void onSureClick() {
        /**
         * 子类需要禁止功能的时候在这里进行禁止相关调用,
         * 父类不负责进行恢复
         */
        dismissDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissDialog();
    }

    /**
     * A null or empty title hides the whole title container, not just the text view. A later
     * non-empty title makes the container visible again.
     */
    public void setTitle(String titleStr) {
        if (TextUtils.isEmpty(titleStr)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
            titleText.setText(titleStr);
        }

    }

    public void setLabel(String labelStr) {
        if (!TextUtils.isEmpty(labelStr)) {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(labelStr);
        } else {
            labelText.setVisibility(View.GONE);
        }
    }

    public ConstraintLayout getTitleContainer() {
        return titleContainer;
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Visibility takes View.VISIBLE, INVISIBLE or GONE. The call is skipped when the button
     * already has that value or is null.
     */
    public void setSureVisibility(int visibility) {
        if (sureButton != null) {
            if (sureButton.getVisibility() != visibility) {
                sureButton.setVisibility(visibility);
            }
        }
    }

    public void setButtonContainerVisibility(int visibility) {
        if (buttonContainer != null) {
            if (buttonContainer.getVisibility() != visibility) {
                buttonContainer.setVisibility(visibility);
            }
        }
    }

    public void setCancelVisibility(int visibility) {
        if (cancelButton != null) {
            if (cancelButton.getVisibility() != visibility) {
                cancelButton.setVisibility(visibility);
            }
        }
    }

    public void setSureEnabled(boolean enabled) {
        if (sureButton != null) {
            sureButton.setEnabled(enabled);
        }
    }

    /**
     * This is the single closing path the subclasses share. The hook always runs first, then
     * dismiss.
     */
    public void dismissDialog() {
        onBeforeDismiss();
        dismiss();
    }

    /**
     * Empty default hook. Subclasses override it for work that must run right before dismiss.
     */
    public void onBeforeDismiss() {
        return;
    }

}
