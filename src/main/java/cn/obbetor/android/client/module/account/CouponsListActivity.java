/*
 * Shows the coupon list in a CouponsListView that is built in code and added to an empty root
 * layout. onCreate sets up the title bar and builds the list, which refreshes at once and again on
 * every onResume. Opening the page therefore refreshes twice. Leaving the page tells CouponManager
 * that coupons changed. The right title button is hidden and stripped of its background and icons.
 */
package cn.obbetor.android.client.module.account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CouponsListView;
import cn.obbetor.android.client.util.AppUtil;

public class CouponsListActivity extends BaseActivity {
    private CouponsListView couponsListView;

    private void setupCouponsList() {
        rightButton.setVisibility(View.GONE);
        rightButton.setBackgroundResource(R.color.transparent);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        couponsListView = new CouponsListView(this, null);

        couponsListView.init(Integer.valueOf(1));
        couponsListView.setVisibility(View.VISIBLE);
        couponsListView.refresh();
        
		// Full-size params with weight 1 let the list fill the space left in layout_root.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        // layout_root comes from activity_empty_root, which onCreate sets, so setContentLayout
        // must run before this method.
        LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.layout_root);
        layoutRoot.addView(couponsListView, params);

        AppUtil.setStatusBarTransparent(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_empty_root);
        setTitleText(getString(R.string.coupons));
        setLeftButtonBackground(R.drawable.btn_title_back);
        setLeftAndRightText("", "");

        setupCouponsList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The change notice is sent with true on every destroy, whether or not anything changed on
        // this page.
        CouponManager.getInstance().notifyCouponChanged(true);

    }


    /**
     * 返回键时关闭页面并播放退出动画
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // Back finishes the page on key release with a custom exit animation, then passes the
        // event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also follows onCreate, this repeats the first refresh. Later resumes
        // reload the list after returning from other pages.
        couponsListView.refresh();

    }
}
