/*
 * Shows a full-screen dialog where the user picks how many e-coins to apply, from zero up to a
 * maximum taken from an EcoinInfo. Callers use showDialog, which stores the callback in a static
 * field and builds the dialog on the app's top activity. The plus and minus taps move the amount
 * by one step. The OK button shows the yuan value. Confirming passes the amount to the callback,
 * and every exit clears that callback.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.EcoinInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.Locale;

@ViewMapping(R.layout.dialog_ecoin)
public class EcoinDialog extends Dialog implements View.OnClickListener {

    @ViewMapping(R.id.id_tv_sub)
    private TextView subView;

    @ViewMapping(R.id.id_tv_plus)
    private TextView plusView;

    @ViewMapping(R.id.id_tv_ecoin)
    private TextView ecoinView;

    @ViewMapping(R.id.id_tv_notice)
    private TextView noticeView;

    @ViewMapping(R.id.id_btn_ok)
    private Button okButton;

    @ViewMapping(R.id.id_btn_cancel)
    private Button cancelButton;

    /**
     * Shared by all instances and holding whatever showDialog last received, so only the most
     * recently shown dialog can report; it is nulled after confirming, cancelling or dismissing.
     */
    private static ResultCallback<Integer> callback;

    private int maxAmount;
    private int usedAmount;
    // e-coins per yuan; also the amount added or removed per tap
    private int step;

    private EcoinDialog(Context context, EcoinInfo info) {
        super(context, R.style.style_edj_dialog);
        // Mapping must run before bindData, which reads the annotated view fields.
        setContentView(ViewMapUtil.map(this));
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        bindData(info);
    }

    public static Dialog showDialog(EcoinInfo info, ResultCallback<Integer> callback) {
        // Assigned before the null check, so a null info still replaces any earlier callback and
        // returns null without showing anything.
        EcoinDialog.callback = callback;
        if (info == null) {
            return null;
        }
        // With no top activity, no dialog is built and null is returned, but the callback stays
        // stored.
        Activity activity = EDJApp.getInstance().getTopActivity();
        Dialog dialog = null;
        if (activity != null) {
            dialog = new EcoinDialog(activity, info);
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_ok:
                confirm();
                break;
            case R.id.id_btn_cancel:
                dismiss();
                break;
            case R.id.id_tv_plus:
                // Adds a step only if at least one more full step would still fit afterwards,
                // otherwise jumps to the maximum: with max 250 and step 100, taps go 0, 100, 250.
                if (maxAmount - usedAmount - step >= step) {
                    ecoinView.setText(usedAmount + step + "");
                    usedAmount += step;
                } else {
                    ecoinView.setText(maxAmount + "");
                    usedAmount = maxAmount;
                }
                okButton.setText(formatCoinText(usedAmount));
                break;

            case R.id.id_tv_sub:
                // Drops to zero once fewer than two steps remain: with step 100, 250 goes to 150,
                // then 150 goes to 0 (shown as an empty count).
                if (usedAmount - step < step) {
                    ecoinView.setText("");
                    usedAmount = 0;
                } else {
                    ecoinView.setText(usedAmount - step + "");
                    usedAmount -= step;
                }
                okButton.setText(formatCoinText(usedAmount));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void bindData(EcoinInfo info) {
        maxAmount = info.getMaxAmount();
        step = info.getRate();
        usedAmount = info.getUsedAmount();

        noticeView.setText("本单最多可使用" + maxAmount + "e币");
        // Zero is shown as an empty count with the plain confirm label, matching what the minus
        // button shows at zero.
        if (usedAmount == 0) {
            okButton.setText("确定");
            ecoinView.setText("");
        } else {
            okButton.setText(formatCoinText(usedAmount));
            ecoinView.setText(usedAmount + "");
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        plusView.setOnClickListener(this);
        subView.setOnClickListener(this);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EcoinDialog.callback = null;
            }
        });

        // Dismiss also follows confirm and cancel, so clearing here covers every way the dialog
        // closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EcoinDialog.callback = null;
            }
        });
    }

    private void confirm() {
        // The callback is cleared before dismiss so that it is called at most once.
        if (callback != null) {
            callback.onResult(usedAmount);
            callback = null;
        }
        dismiss();
    }

    public String formatCoinText(int ecoins) {
        try {
            if (ecoins == 0) {
                return "确定";
            } else if (ecoins % step == 0) {
                return String.format(Locale.getDefault(), "抵用%d元", ecoins / step);
            } else {
                return String.format(Locale.getDefault(), "抵用%.2f元", (float) ecoins / step);
            }
        } catch (Exception ex) {
            return "确定";
        }
    }
}
