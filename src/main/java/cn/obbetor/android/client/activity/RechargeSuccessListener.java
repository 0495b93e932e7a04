package cn.obbetor.android.client.activity;

import android.content.DialogInterface;

/** OK on the recharge-succeeded dialog: the recharge is done, the screen closes. */
class RechargeSuccessListener implements DialogInterface.OnClickListener {
    private final CouponActivity activity;

    RechargeSuccessListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
