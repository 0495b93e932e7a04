/*
 * Recharge screen that builds a RechargeActivityView in code and adds it under layout_root. The
 * right title button is turned into a text button that opens transaction details. Each resume
 * refreshes user info and hides the keyboard, the back key closes the screen with its own exit
 * animation, and the view's event registrations are undone on destroy.
 */
package cn.obbetor.android.client.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private RechargeActivityView rechargeView;

	private void initRechargeView() {
		// The right button shows only text: its background is made transparent and its compound
		// drawables are cleared.
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.menu_recharge_detail));
		rightButton.setBackgroundResource(R.color.transparent);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		// Built with null attributes and sized to fill layout_root with weight 1, so
		// setContentLayout must already have run for findViewById to find the root.
		rechargeView = new RechargeActivityView(this, null);
		rechargeView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;
		((LinearLayout) findViewById(R.id.layout_root)).addView(rechargeView, lp);
	}

	@Override
	public void onClick(View v) {
		AppUtil.hideSoftInput(this);
		switch (v.getId()) {
			case R.id.btnRight:
				startActivity(new Intent(this,TransactionDetailActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft input mode is set before super.onCreate.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_empty_root);
		setTitleText(getString(R.string.recharge_text));
		setLeftButtonBackground(R.drawable.btn_title_back);
		// The left text is empty, so only the back drawable shows on that side.
		setLeftAndRightText("", getString(R.string.menu_recharge_detail));
		initRechargeView();
	}

	@Override
	protected void onDestroy() {
		// The view's event registrations are undone before the activity is torn down.
		rechargeView.unregisterEvents();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes with the custom exit animation, and the key event is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No callback is passed, so this screen does not use the refreshed user info.
		UserSession.refreshUserInfo((ListenerUtil.ResultCallback2) null);
		AppUtil.hideSoftInput(this);
	}
}
