/*
 * Wraps a Dialog that shows a progress view with a message, plus a second mode that swaps in a
 * separate dialog with a spinning indicator. show2 and dismiss2 work on whatever dialog the field
 * currently holds. So after showRotatingDialog they act on the rotating dialog, not the one
 * holding progressView. Each show and dismiss returns early when DialogUtils.isContextUnusable
 * reports the stored context.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.view.EDJProgressDialogView;

public class LoadingDialog {
    private Context context;
    private EDJProgressDialogView progressView;
    private Dialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
        progressView = new EDJProgressDialogView(context);
        // Starts cancelable by the back key, but touches outside the dialog do not close it.
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(progressView);
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    public void showDefault() {
        showWithMessage(null);
    }

    public void showWithMessage(String msg) {
        show2(msg, true);
    }

    /**
     * An empty or null msg falls back to the default_waiting string. If the dialog is already up,
     * only its message and cancel flag change, so repeated calls never open a second copy.
     */
    public void show2(String msg, boolean cationable) {

        if (DialogUtils.isContextUnusable(context)) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            msg = context.getResources().getString(R.string.default_waiting);
        }

        dialog.setCancelable(cationable);
        progressView.setMessage(msg);
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    /**
     * 旋转的Dialog
     *
     * @param msg 正在加载中。。。
     */
    public void showRotatingDialog(String msg) {

        if (DialogUtils.isContextUnusable(context)) {
            return;
        }

        // Closes the current dialog before the field is replaced, since afterwards no reference to
        // it remains to dismiss it with.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.loading_dialog) {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back dismisses the dialog and finishes the host screen. The cast needs the
                // stored context to be an Activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dismiss();
                    ((Activity) context).finish();
                    return false;
                }
                return false;
            }
        };
        // The dialog is shown first and its content view is set afterwards, on the visible dialog.
        dialog.show();
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(R.layout.toast_layout, null);
        dialog.setContentView(dialogView);
        LinearLayout loading = (LinearLayout) dialogView.findViewById(R.id.ll_progress);
        loading.setVisibility(View.VISIBLE);
        ImageView indicatorImageView = (ImageView) dialogView.findViewById(R.id.pb_loading);
        LinearInterpolator lin = new LinearInterpolator();
        // One full turn every 3000 ms around the image's centre, repeated without end at constant
        // speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(lin);
        indicatorImageView.setAnimation(rotateAnimation);
        indicatorImageView.startAnimation(rotateAnimation);

        TextView textView = (TextView) dialogView.findViewById(R.id.tv_loading_message);
        textView.setText(msg);
        // The message view is only ever made visible here; an empty msg leaves it at the layout's
        // own visibility.
        if (!TextUtils.isEmpty(msg)) {
            textView.setVisibility(View.VISIBLE);
        }
        dialog.setCancelable(true);
    }

    public void dismiss2() {

        if (DialogUtils.isContextUnusable(context)) {
            return;
        }

        // Resets cancelable to true after dismissing; exceptions from dismiss are printed rather
        // than thrown.
        try {
            dialog.dismiss();
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
