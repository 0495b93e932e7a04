/*
 * Builds a tip picker in code: a title, one radio button per offered amount, an optional
 * random-tip button and an OK button. The constructor is private, so show() is the way in. show()
 * needs a live top activity and returns null otherwise. Both buttons dismiss the dialog before
 * handing the tip to the callback as a Double. OK with nothing checked closes the dialog without
 * calling back.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Random;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/** Lets the user pick a tip for the driver from the offered amounts, or a random one; the pick goes to the callback. */
public class TipDialog extends Dialog {

    /**
     * Holds only the amount buttons, added in array order, so a child's index is also its index in
     * amounts.
     */
    private final RadioGroup options;
    private final int[] amounts;

    private TipDialog(Activity activity, int currentTip, final int[] randomTips, int[] amounts, final ResultCallback<Double> callback) {
        super(activity);
        // A null array becomes empty: then no buttons are added and OK can never call back.
        this.amounts = amounts == null ? new int[0] : amounts;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels; at density 2.0 this is 32.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(R.string.ui_tip_title);
        title.setTextSize(17);
        root.addView(title);
        options = new RadioGroup(activity);
        for (int i = 0; i < this.amounts.length; i++) {
            RadioButton option = new RadioButton(activity);
            option.setId(View.generateViewId());
            option.setText(activity.getString(R.string.ui_tip_amount, this.amounts[i]));
            options.addView(option);
            // Checking another button unchecks the previous one, so with duplicate amounts the
            // last match stays checked; with no match nothing is preselected.
            if (this.amounts[i] == currentTip) options.check(option.getId());
        }
        root.addView(options);
        if (randomTips != null && randomTips.length > 0) {
            Button random = new Button(activity);
            random.setText(R.string.ui_tip_random);
            random.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // nextInt(length) picks an index uniformly; for {5, 10, 20} each tip has a
                    // one-in-three chance.
                    callback.onResult((double) randomTips[new Random().nextInt(randomTips.length)]);
                }
            });
            root.addView(random);
        }
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the id is -1, the lookup finds no view and the index is -1.
                int checked = options.indexOfChild(options.findViewById(options.getCheckedRadioButtonId()));
                dismiss();
                if (checked >= 0) callback.onResult((double) TipDialog.this.amounts[checked]);
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    /** Shows the dialog over the top screen; null when there is none. */
    public static TipDialog show(int currentTip, int[] randomTips, int[] amounts, ResultCallback<Double> callback) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) return null;
        TipDialog dialog = new TipDialog(activity, currentTip, randomTips, amounts, callback);
        dialog.show();
        return dialog;
    }
}
