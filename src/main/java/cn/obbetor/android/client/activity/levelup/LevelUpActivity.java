/*
 * Shows a VIP level change overlay. The "level_content" extra becomes the message and the "level"
 * extra selects a badge image. Tapping the background, pressing back or opening the account page
 * all go through dismiss, which plays a closing animation once and then finishes. While the page
 * is resumed, a receiver for ACTION_CLOSE_SYSTEM_DIALOGS finishes it when the reason is the home
 * key. It is registered in onResume and unregistered in onPause.
 */
package cn.obbetor.android.client.activity.levelup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.account.AccountActivity;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.config2.UserSession;

/**VIP等级改变动画页*/
public class LevelUpActivity extends BaseActivity implements View.OnClickListener {
	private TextView contentText;
	private View bgView;
	private String levelContent;
	private ImageView levelImage;
    private String level;
    private TextView goUserInfoView;

	/**
	 * Makes repeated taps or back presses start only one closing animation and one finish.
	 */
	private boolean dismissing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_up);
		contentText = (TextView) findViewById(R.id.content);
		bgView = findViewById(R.id.bg_view);
		levelImage = (ImageView) findViewById(R.id.logo);
        goUserInfoView = (TextView) findViewById(R.id.go_user_info);
        goUserInfoView.setOnClickListener(this);
		bgView.setOnClickListener(this);

		Intent intent = getIntent();
		// getExtras is expected to be non-null, so this page must be started with extras. A
		// missing key gives a null string.
		levelContent = intent.getExtras().getString("level_content");
        level = intent.getExtras().getString("level");
		contentText.setText(levelContent);
        updateLevelImage(UserSession.getUserInfo());
	}

	/**
	 * An empty level gives levelup1. WHITE_GOLDEN gives levelup2, GOLDEN levelup4, SILVER
	 * levelup3, and NORMAL or DO_NOT_EXIT levelup1. Any other level keeps the image from the
	 * layout.
	 */
	private void updateLevelImage(UserInfo userInfo) {
		if (TextUtils.isEmpty(level)) {
			levelImage.setImageDrawable(getResources().getDrawable(R.drawable.levelup1));
		} else if (userInfo.getCustomerLevel(level) == UserInfo.CustomLevel.WHITE_GOLDEN) {
			levelImage.setImageDrawable(getResources().getDrawable(R.drawable.levelup2));
		} else if (userInfo.getCustomerLevel(level) == UserInfo.CustomLevel.GOLDEN) {
			levelImage.setImageDrawable(getResources().getDrawable(R.drawable.levelup4));
		} else if (userInfo.getCustomerLevel(level) == UserInfo.CustomLevel.SILVER) {
			levelImage.setImageDrawable(getResources().getDrawable(R.drawable.levelup3));
		} else if (userInfo.getCustomerLevel(level) == UserInfo.CustomLevel.NORMAL) {
			levelImage.setImageDrawable(getResources().getDrawable(R.drawable.levelup1));
		} else if (userInfo.getCustomerLevel(level) == UserInfo.CustomLevel.DO_NOT_EXIT) {
			levelImage.setImageDrawable(getResources().getDrawable(R.drawable.levelup1));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bg_view:
			dismiss();
			break;
        // The account page is started first with its own slide transition, then the overlay
        // dismisses itself behind it.
        case R.id.go_user_info: {
            Intent intent = new Intent();
            intent.setClass(this, AccountActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
            dismiss();
        }
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerHomeWatcher(this);
		// The entry animation is loaded again on each resume, including a return from the account
		// page.
		bgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.levelup_view_in));
	}

	@Override
	protected void onPause() {
		// This pairs with registration in onResume, so the home watcher is active only while the
		// page is in the foreground.
		unregisterHomeWatcher(this);
		super.onPause();
	}

	/**
	 * finish waits for the closing animation to end so the user sees all of it. The exit
	 * transition is then set with no enter animation (0).
	 */
	private void dismiss() {
		if (!dismissing) {
			dismissing = true;

			Animation closeAni = AnimationUtils.loadAnimation(this, R.anim.levelup_view_out);
			closeAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
					overridePendingTransition(0, R.anim.levelup_activity_out);
				}
			});
			bgView.startAnimation(closeAni);
		}
	}

	// home back watch method
	private HomeWatcherReceiver homeWatcher = null;

	private void registerHomeWatcher(Context context) {
		homeWatcher = new HomeWatcherReceiver();
		// The system sends this broadcast when system dialogs close, with a "reason" extra that
		// names the cause.
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(homeWatcher, homeFilter);
	}

	private void unregisterHomeWatcher(Context context) {
		if (homeWatcher != null) {
			context.unregisterReceiver(homeWatcher);
		}
	}

	/**
	 * Only the "homekey" reason acts, by finishing the page. Recent apps, lock and assist are only
	 * logged.
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver {
		private static final String TAG = "HomeReceiver";
		private static final String KEY_REASON = "reason";
		private static final String REASON_RECENT_APPS = "recentapps";
		private static final String REASON_HOME_KEY = "homekey";
		private static final String REASON_LOCK = "lock";
		private static final String REASON_ASSIST = "assist";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive: action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(KEY_REASON);
				Log.i(TAG, "reason: " + reason);

				if (REASON_HOME_KEY.equals(reason)) {
					Log.i(TAG, "homekey");
					finish();
				} else if (REASON_RECENT_APPS.equals(reason)) {
					Log.i(TAG, "long press home key or activity switch");
				} else if (REASON_LOCK.equals(reason)) {
					Log.i(TAG, "lock");
				} else if (REASON_ASSIST.equals(reason)) {
					Log.i(TAG, "assist");
				}
			}
		}
	}
}
