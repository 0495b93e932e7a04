package cn.obbetor.android.client.maps;

import android.content.Intent;
import android.view.View;

import cn.obbetor.android.client.activity.CouponActivity;

/** The coupon button of the navigation bar: opens the coupon recharge screen. */
class CouponClickListener implements View.OnClickListener {
    private final EDJMapActivity activity;

    CouponClickListener(EDJMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CouponActivity.class));
    }
}
