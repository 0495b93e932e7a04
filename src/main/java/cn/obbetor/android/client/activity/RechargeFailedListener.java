package cn.obbetor.android.client.activity;

import android.content.DialogInterface;

/** OK on the recharge-failed dialog: closes it and leaves the form for another try. */
class RechargeFailedListener implements DialogInterface.OnClickListener {
    private final CouponActivity activity;

    RechargeFailedListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
