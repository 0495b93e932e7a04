/*
 * Hosts a coupon list built in code as the whole content view, under a titled bar with a back
 * button. The list is given its coupon type before loadData is called, and its header is hidden
 * afterwards.
 */
package cn.obbetor.android.client.activity.account;

import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.view.CouponsListView;

public class CouponActivity extends BaseActivity {

	private CouponsListView couponsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		couponsListView = new CouponsListView(this, null);
		setView(couponsListView);
		setTopTopic(getString(R.string.coupons));
		setLeftBtnBak(R.drawable.btn_title_back);
		setBtnText("", "");
		couponsListView.setCouponType("5");
		couponsListView.loadData();
		couponsListView.headerView.setVisibility(View.GONE);
	}

}
