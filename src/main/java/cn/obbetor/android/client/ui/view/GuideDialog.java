/*
 * A dialog over the whole screen: white centred guide text on a translucent black window. show
 * records the "guide_current" flag in the app prefs before showing. Dismissing, by a tap or
 * otherwise, clears DialogQueue's showing slot and asks it for the next dialog, so queued home
 * dialogs go on.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.ui.dialog.DialogQueue;

/** One-time guide over the home screen; a tap closes it and lets the home dialog queue go on. */
public class GuideDialog extends Dialog {

    /** Guide to the current-order entry, shown once while an order is ongoing. */
    public static final int GUIDE_CURRENT_ORDER = 1;

    /**
     * Private, so instances come only through show, which checks the type and the activity.
     */
    private GuideDialog(Activity activity, int type) {
        super(activity);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xffffffff);
        text.setTextSize(16);
        text.setText(R.string.ui_guide_current_order);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(text);
        Window window = getWindow();
        if (window != null) {
            // Black at 0x99 alpha, about 60 % opaque, so the home screen stays visible behind the
            // text.
            window.setBackgroundDrawable(new ColorDrawable(0x99000000));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The queue's slot is cleared before asking for the next dialog, so the queue can
                // go on.
                DialogQueue.getInstance().setShowingNull();
                DialogQueue.getInstance().showNext();
            }
        });
    }

    public static void show(int type, Activity activity) {
        // A finishing activity, a null activity or any other guide type returns without recording
        // or showing anything.
        if (activity == null || activity.isFinishing() || type != GUIDE_CURRENT_ORDER) return;
        // The flag is written before the dialog is shown, so it is recorded even if showing fails.
        AppGlobals.appPrefs.edit().putBoolean("guide_current", true).apply();
        new GuideDialog(activity, type).show();
    }
}
