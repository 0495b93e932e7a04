/*
 * Shows the signed-in user's coin balance on a single screen. onCreate sets the layout and title,
 * then showEcoins reads the count from the session's user info, using "0" when it is empty, and
 * writes it into the counter view. Pressing the back key finishes the screen, with a right-to-left
 * exit animation when the launching intent asked for one.
 */
package cn.obbetor.android.client.activity.award;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.Utils;

/**
 * 易币主页面。<br>
 * 用户可以在此页面查看自己拥有的易币数量。
 * 
 */
public class ECoinsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setView(R.layout.item_ecoins_list_header);
		setTopTopic(getString(R.string.myecoins));
		setLeftBtnBak(R.drawable.btn_title_back);
		showEcoins();
	}

	private void showEcoins() {
		TextView ecoin = (TextView) findViewById(R.id.ecoins_myecoins_count);
		String myEcoinCount = TextUtils.isEmpty(UserSession.getUserInfo().getEcoins()) ? "0"
				: UserSession.getUserInfo().getEcoins();
		ecoin.setText(Utils.linkString(new String[]{myEcoinCount}));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			String intentTransition = getIntent().getStringExtra("transition");
			if ("righttoleft".equals(intentTransition)) {
				// The animation override comes right after finish so that it applies to this
				// screen's exit.
				overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
