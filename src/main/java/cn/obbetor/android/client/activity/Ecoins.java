/*
 * Shows the signed-in user's E-coin count, and when the back key closes it, can play a
 * right-to-left exit animation chosen by the launching intent.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.util.Utils;

/**
 * 用户的E币个数
 *
 * 
 */
public class Ecoins extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_ecoins);
		setTopTopic(getString(R.string.myecoins));
		initView();
	}

	private void initView() {

		TextView ecoinsCount = (TextView) this.findViewById(R.id.ecoins_myecoins_count);
        // A null or empty coin string from the stored user info is shown as "0"; the value goes
        // through Utils.linkString before display.
        ecoinsCount.setText(Utils.linkString((TextUtils.isEmpty(UserStatusManager.getUserInfo().getEcoins())) ? "0" : UserStatusManager.getUserInfo().getEcoins()));
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				this.finish();
				// Only an intent extra "transition" equal to "righttoleft" swaps in the custom
				// exit animation, which is set right after finish() so it applies to this closing.
				if ("righttoleft".equals(this.getIntent().getStringExtra("transition"))) {
					overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
				}
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
