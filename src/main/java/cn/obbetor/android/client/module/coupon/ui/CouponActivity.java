/*
 * Fills the screen with a CouponsListView, set up as the expired-coupon list ("失效代驾券") with a back
 * button and empty side labels, and loads it once on creation by calling init and then refresh.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CouponsListView;

public class CouponActivity extends BaseActivity {

    private CouponsListView couponsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        couponsListView = new CouponsListView(this, null);
        this.addContentView((View) couponsListView);

        this.setTitleText("失效代驾券");
        this.setLeftButtonBackground(R.drawable.btn_title_back);
        this.setLeftAndRightText("", "");
        couponsListView.init(2);
        couponsListView.refresh();
    }
}
