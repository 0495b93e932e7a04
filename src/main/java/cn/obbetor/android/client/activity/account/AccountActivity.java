/*
 * Shows the signed-in user's profile, VIP status, customer level header, level progress bar and
 * level perks, and lets the user edit name, backup phone and common address. onCreate first
 * renders the info cached in UserSession, then fetches fresh info through UserApi and renders
 * again. Each render goes through showUserInfo, which fans out to updateSpecialPower,
 * updateLevelStyle and updateLevelProgress. Edits happen in separate screens started for a result:
 * onActivityResult applies the returned value, shows it at once, sends it to the server, and keeps
 * or reverts it depending on the reply. Fetches and updates post an AccountUpdateEvent on the app
 * event bus.
 */
package cn.obbetor.android.client.activity.account;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.order.edit.EditPhoneActivity;
import cn.obbetor.android.client.activity.order.edit.EditTextActivity;
import cn.obbetor.android.client.activity.order.edit.EditUserNameActivity;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.controller.events.AccountUpdateEvent;
import cn.obbetor.android.client.data.api.UserApi;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.view.RatingProgressBar;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.nineoldandroids.animation.ObjectAnimator;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to know
	 * which field the returned Intent carries.
	 */
	private static final int REQUEST_CODE_NAME = 0;
	private static final int REQUEST_CODE_BACKUP_PHONE = 1;
	private static final int REQUEST_CODE_COMMON_ADDRESS = 2;

	private View logoutButton;// 退出按钮
	private RatingProgressBar levelProgressBar;// 等级Progress
	private ImageView levelLogo;
	private TextView levelText;
	private TextView levelExplainText;

	private View progressbarLayout;
	private View gotoLevelExplain;// 跳转客户等级说明页至客户等级界面
	private View headLayout;// 客户等级界面头部,因为根据不同的等级会有不同的背景图
	private View vipContainer;
	private View nameContainer;
	private View backupPhoneContainer;// 联系手机
	private View commonAddressContainer;// 常用地址
	private View vipGoButton;

	private TextView vipText;
	private TextView phoneText;
	private TextView nameText;
	private TextView commonAddressText;
	private TextView backupPhoneText;
	private LinearLayout specialPowerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_account);
		setTopTopic(getString(R.string.mydetail));
		setBtnText("", "");
		setLeftBtnBak(R.drawable.btn_title_back);
		initViews();

		// Renders the cached session info at once with isFirstIn true, so the progress bar is not
		// animated yet. loadUserInfo re-renders with false when the server replies, and that is
		// when the one-time animation can run.
		showUserInfo(UserSession.getUserInfo(), true);
		loadUserInfo();
	}

	private void initViews() {
		headLayout = findViewById(R.id.head_layout);
		gotoLevelExplain = findViewById(R.id.goto_level_explain);
		progressbarLayout = findViewById(R.id.progressbar_layout);
		levelText = (TextView) findViewById(R.id.level_text);
		levelLogo = (ImageView) findViewById(R.id.level_logo);
		levelProgressBar = (RatingProgressBar) findViewById(R.id.progressbar_test);
		vipContainer = findViewById(R.id.view_vip_container);
		nameContainer = findViewById(R.id.view_name_container);
		backupPhoneContainer = findViewById(R.id.view_backup_phone_container);
		commonAddressContainer = findViewById(R.id.view_common_address_container);
		vipText = (TextView) findViewById(R.id.tv_vip);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		nameText = (TextView) findViewById(R.id.tv_name);
		commonAddressText = (TextView) findViewById(R.id.tv_common_address);
		backupPhoneText = (TextView) findViewById(R.id.tv_backup_phone);
		vipGoButton = findViewById(R.id.btn_vip_go);
		logoutButton = findViewById(R.id.btn_logout);
		levelExplainText = (TextView) findViewById(R.id.level_explain);
		specialPowerContainer = (LinearLayout) findViewById(R.id.special_power_container);

		// The logout button is shown only in the release environment, though it still gets a click
		// listener below.
		if (!UrlConfig.isReleaseEnvironment()) {
			logoutButton.setVisibility(View.GONE);
		}
		// The VIP row is not registered here; showUserInfo attaches or removes its listener
		// depending on VIP state.
		nameContainer.setOnClickListener(this);
		backupPhoneContainer.setOnClickListener(this);
		commonAddressContainer.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		gotoLevelExplain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_level_explain:
			EDJWebViewActivity.start(this, "", "", "http://h5.app.example/user-app-pack/grade/info.html", true, true, false);
			break;
		case R.id.view_name_container:
			openEditName();
			break;
		case R.id.view_vip_container:
			openVipPage();
			break;
		case R.id.view_backup_phone_container:
			openEditBackupPhone();
			break;
		case R.id.view_common_address_container:
			openEditCommonAddress();
			break;
		case R.id.btn_logout:
			showLogoutDialog();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes with a custom exit transition. super is still called, so its return value
		// decides whether the key event counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {

		// Only successful results are handled; a cancelled edit screen leaves the display and the
		// session untouched.
		if (resultCode == RESULT_OK) {
			// Edits go onto the object returned by copyUserInfo. The session is written through
			// saveUserInfo only after the server accepts the update.
			final UserInfo userInfo = AppUtil.copyUserInfo(UserSession.getUserInfo());
			super.onActivityResult(requestCode, resultCode, intent);

			if (resultCode == 1) {
				showUserInfo(userInfo, false);
			} else {
				switch (requestCode) {
				case REQUEST_CODE_NAME:
					// The name screen returns the name under "name" and the sex as an int extra,
					// which defaults to 1 when missing.
					userInfo.setName(intent.getStringExtra("name"));
					userInfo.setSex(intent.getIntExtra("", 1));
					break;
				case REQUEST_CODE_BACKUP_PHONE:
					userInfo.setBackupPhone(intent.getStringExtra("phone"));
					break;
				case REQUEST_CODE_COMMON_ADDRESS:
					userInfo.setCommonAddress(intent.getStringExtra("text"));
					break;
				}
				// Shows the edited values before the request returns, so the user sees the change
				// at once.
				showUserInfo(userInfo, false);

				showWaiting(getString(R.string.pleasewait_waiting));
				UserApi.updateUserInfo(UserSession.getToken(), userInfo, new ResultCallback2<Integer, String>() {
					@Override
					public void onResult(Integer code, String message) {
						hideWaiting();
						// On code 0 the edited copy becomes the session info. On any other code
						// the view is redrawn from the unchanged session info and the server
						// message is shown.
						if (code == 0) {
							UserSession.saveUserInfo(userInfo);
							ToastUtil2.show(AccountActivity.this, "");
						} else {
							showUserInfo(UserSession.getUserInfo(), false);
							ToastUtil2.show(AccountActivity.this, message);
						}
						// Posted whether or not the update succeeded.
						AppGlobals.eventBus.post(new AccountUpdateEvent(null));
					}
				});
			}
		}
	}

	/**
	 * Fetches fresh user info for the current token. On code 0 the result replaces the session
	 * info; otherwise the server message is shown. Either way the view is redrawn from the session
	 * with isFirstIn false and an AccountUpdateEvent is posted.
	 */
	private void loadUserInfo() {

		showWaiting(getString(R.string.default_waiting));
		UserApi.fetchUserInfo(UserSession.getToken(), new ConfigCallback<Integer, UserInfo, String>() {

			@Override
			public void onResult(Integer code, UserInfo data, String message) {
				hideWaiting();

				if (code == 0) {
					UserSession.saveUserInfo(data);
				} else {
					ToastUtil2.show(AccountActivity.this, message);
				}
				showUserInfo(UserSession.getUserInfo(), false);

				AppGlobals.eventBus.post(new AccountUpdateEvent(null));
			}

		});

	}

	/**
	 * Renders every section from one UserInfo; isFirstIn only affects how the progress bar is
	 * filled.
	 */
	private void showUserInfo(UserInfo userInfo, Boolean isFirstIn) {

		// VIP users get no click handler on the VIP row and no go button, so only non-VIP users
		// can open the VIP page from here.
		if (userInfo.getIsVip()) {
			vipText.setText("");
			vipGoButton.setVisibility(View.INVISIBLE);
			vipContainer.setOnClickListener(null);
		} else {
			vipText.setText("");
			vipGoButton.setVisibility(View.VISIBLE);
			vipContainer.setOnClickListener(this);
		}

		phoneText.setText(userInfo.getPhone());
		// The name is followed by a space and a suffix chosen by whether sex equals 1.
		nameText.setText(userInfo.getName() + " " + (userInfo.getSex() == 1 ? "" : ""));
		commonAddressText.setText(userInfo.getCommonAddress());
		backupPhoneText.setText(userInfo.getBackupPhone());
		// 更新特权style
		updateSpecialPower(userInfo);
		// 更新客户等级风格
		updateLevelStyle(userInfo);
		// 更新客户等级Progress
		updateLevelProgress(userInfo, isFirstIn);
	}

	/**
	 * 更新客户等级头部风格
	 * 
	 * @param userInfo
	 */
	private void updateLevelStyle(UserInfo userInfo) {
		// The header is made visible first so that a header hidden by an earlier render reappears
		// when the data changes. VIP status wins over the customer level, and a non-VIP user at
		// level DO_NOT_EXIT gets no header.
		headLayout.setVisibility(View.VISIBLE);
		if (!userInfo.getIsVip() && UserSession.getUserInfo().getCustomerLevel() == UserInfo.CustomLevel.DO_NOT_EXIT) {
			headLayout.setVisibility(View.GONE);
		} else if (userInfo.getIsVip()) {
			levelLogo.setImageDrawable(getResources().getDrawable(R.drawable.lvip));
			levelText.setText(getString(R.string.app_name) + getString(R.string.level_vip));
			levelText.setTextColor(getColorById(R.color.c333));
			headLayout.setBackgroundResource(R.drawable.bgvip);
		} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.WHITE_GOLDEN) {
			levelLogo.setImageDrawable(getResources().getDrawable(R.drawable.lbaijin));
			levelText.setText(getString(R.string.app_name) + getString(R.string.level_white_golden));
			headLayout.setBackgroundResource(R.drawable.bgbaijin);
		} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.GOLDEN) {
			levelLogo.setImageDrawable(getResources().getDrawable(R.drawable.lgold));
			levelText.setText(getString(R.string.app_name) + getString(R.string.level_golden));
			headLayout.setBackgroundResource(R.drawable.bghuangjin);
		} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.SILVER) {
			levelLogo.setImageDrawable(getResources().getDrawable(R.drawable.lsilver));
			levelText.setText(getString(R.string.app_name) + getString(R.string.level_silver));
			levelText.setTextColor(getColorById(R.color.c333));
			headLayout.setBackgroundResource(R.drawable.bgbaiyin);
		} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.NORMAL) {
			levelLogo.setImageDrawable(getResources().getDrawable(R.drawable.lcommon));
			levelText.setText(getString(R.string.app_name) + getString(R.string.level_normal));
			levelText.setTextColor(getColorById(R.color.c333));
			headLayout.setBackgroundResource(R.drawable.bgcommon);
		} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.DO_NOT_EXIT) {
			levelLogo.setImageDrawable(getResources().getDrawable(R.drawable.lcommon));
			levelText.setText(getString(R.string.app_name) + getString(R.string.level_normal));
			levelText.setTextColor(getColorById(R.color.c333));
			headLayout.setBackgroundResource(R.drawable.bgcommon);
		}
	}

	/**
	 * 更新客户等级progress<br>
	 * 行为逻辑是：如果isFirstIn为true，直接设置进度（本次APP活跃期间未显示过动画时为0）；如果为false，
	 * 未显示过动画时从0进度动画到最新数据，否则直接显示最新数据。
	 * 每个登录用户APP活跃期间，最多发生一次动画效果
	 * 
	 * @param userInfo
	 */
	private void updateLevelProgress(UserInfo userInfo, Boolean isFirstIn) {

		// The bar is hidden for VIP users and for level DO_NOT_EXIT. Otherwise the four stops, 0
		// to 3 (normal, silver, golden, white golden), are rebuilt on every call and the one
		// matching the level is selected.
		if (userInfo.getIsVip() || userInfo.getCustomerLevel() == UserInfo.CustomLevel.DO_NOT_EXIT) {
			progressbarLayout.setVisibility(View.GONE);
		} else {
			progressbarLayout.setVisibility(View.VISIBLE);
			List<RatingProgressBar.BarItem> barItems = new ArrayList<RatingProgressBar.BarItem>();
			RatingProgressBar.BarItem barItem0 = new RatingProgressBar.BarItem();
			barItem0.value = 0;
			barItem0.label = getString(R.string.normal_text);
			barItem0.selected = false;
			barItems.add(barItem0);

			RatingProgressBar.BarItem barItem1 = new RatingProgressBar.BarItem();
			barItem1.value = 1;
			barItem1.label = getString(R.string.silver_text);
			barItem1.selected = false;
			barItems.add(barItem1);

			RatingProgressBar.BarItem barItem2 = new RatingProgressBar.BarItem();
			barItem2.value = 2;
			barItem2.label = getString(R.string.golden_text);
			barItem2.selected = false;
			barItems.add(barItem2);

			RatingProgressBar.BarItem barItem3 = new RatingProgressBar.BarItem();
			barItem3.value = 3;
			barItem3.label = getString(R.string.white_golden_text);
			barItem3.selected = false;
			barItems.add(barItem3);

			if ((userInfo.getCustomerLevel() == UserInfo.CustomLevel.NORMAL || userInfo.getCustomerLevel() == UserInfo.CustomLevel.DO_NOT_EXIT)) {
				barItems.get(0).selected = true;
			} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.SILVER) {
				barItems.get(1).selected = true;

			} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.GOLDEN) {
				barItems.get(2).selected = true;

			} else if (userInfo.getCustomerLevel() == UserInfo.CustomLevel.WHITE_GOLDEN) {
				barItems.get(3).selected = true;
			}

			levelProgressBar.setBarItems(barItems);

			// Picks the explanation text from the level detail string; a detail outside "1" to "6"
			// leaves the text as it was.
			if (userInfo.getCustomerLevelDetail().equals("4")) {
				levelExplainText.setText(getString(R.string.level_explain_normal1));
			} else if (userInfo.getCustomerLevelDetail().equals("5") || userInfo.getCustomerLevelDetail().equals("6")) {
				levelExplainText.setText(getString(R.string.level_explain_normal23));
			} else if (userInfo.getCustomerLevelDetail().equals("1") || userInfo.getCustomerLevelDetail().equals("2") || userInfo.getCustomerLevelDetail().equals("3")) {
				levelExplainText.setText(getString(R.string.level_explain_white_golden));
			}

			// Progress is counted in completed orders and scaled by 10 for the bar; for example, 7
			// orders give a current progress of 70.
			int currentProgress = userInfo.getCompleteOrders();

			// 进度按10倍刻度计算
			int maxProgress = currentProgress * 10;

			// The order count picks which threshold is shown as the target: silver up to the
			// silver threshold, then golden, then white golden. The bar maximum stays at the white
			// golden threshold times 10 unless the count exceeds that threshold, in which case the
			// maximum is the user's own scaled count and the bar reads full. For example, with
			// thresholds 10, 30 and 60 and 45 orders, the max is 600, the shown max is 60 and the
			// progress is 450.
			if (currentProgress <= userInfo.getSILVER_LEVEL()) {
				// 如果进度不超过银牌级别，最大进度为白金级别，最大显示进度为银牌级别
				levelProgressBar.setMaxProgress(userInfo.getWHITE_GOLDEN_LEVEL() * 10);
				levelProgressBar.setMaxShowProgress(userInfo.getSILVER_LEVEL());
			} else if (currentProgress > userInfo.getSILVER_LEVEL() && currentProgress <= userInfo.getGOLDEN_LEVEL()) {
				// 如果进度在银牌和金牌之间，最大进度为白金级别，最大显示进度为金牌级别
				levelProgressBar.setMaxProgress(userInfo.getWHITE_GOLDEN_LEVEL() * 10);
				levelProgressBar.setMaxShowProgress(userInfo.getGOLDEN_LEVEL());
			} else if (currentProgress > userInfo.getGOLDEN_LEVEL() && currentProgress <= userInfo.getWHITE_GOLDEN_LEVEL()) {
				// 如果进度在金牌和白金之间，最大进度为白金级别，最大显示进度为白金级别
				levelProgressBar.setMaxProgress(userInfo.getWHITE_GOLDEN_LEVEL() * 10);
				levelProgressBar.setMaxShowProgress(userInfo.getWHITE_GOLDEN_LEVEL());
			} else if (currentProgress > userInfo.getWHITE_GOLDEN_LEVEL()) {
				// 如果进度超过白金级别，最大进度为当前进度，最大显示进度为白金级别
				levelProgressBar.setMaxProgress(maxProgress);
				levelProgressBar.setMaxShowProgress(userInfo.getWHITE_GOLDEN_LEVEL());
			}

			// 如果是第一次进入当前界面：APP活动周期已经显示过进度则直接显示进度，否则进度为0
			if (isFirstIn) {
				// The flag sits on the object returned by EDJApp.getInstance(), so it outlives
				// this screen. Before the animation has run, the bar starts at 0 so the later
				// animation grows from empty.
				if (EDJApp.getInstance().isHasCustomerLevelActivityInThisTrip) {
					levelProgressBar.setCurrentProgress(maxProgress);
				} else {
					levelProgressBar.setCurrentProgress(0);
				}
			} else {
				// 如果不是第一次进入当前界面：
				// 显示过进度，直接显示当前进度；
				// 没有显示过进度，则播放进度动画并设置isHasCustomerLevelActivityInThisTrip为显示过进度状态
				if (EDJApp.getInstance().isHasCustomerLevelActivityInThisTrip) {
					levelProgressBar.setCurrentProgress(maxProgress);
				} else {
					// Animates the bar through its CurrentProgress property (setCurrentProgress)
					// to the scaled count over 2000 ms, slowing toward the end. The flag is set
					// right away, so later renders jump straight to the value.
					ObjectAnimator animator = ObjectAnimator.ofInt(levelProgressBar, "CurrentProgress", maxProgress);
					animator.setDuration(2000);
					animator.setInterpolator(new DecelerateInterpolator());
					animator.start();
					EDJApp.getInstance().isHasCustomerLevelActivityInThisTrip = true;
				}
			}

		}
	}

	/**
	 * 更新客户等级特权内容
	 * 
	 * @param userInfo
	 */
	private void updateSpecialPower(UserInfo userInfo) {
		// The banner is a JSON array string of perk texts. Perks are hidden for a non-VIP user at
		// level DO_NOT_EXIT, and also when the banner is empty, is not valid JSON, or is an empty
		// array.
		String banner = userInfo.getCustomerLevelBanner();
		if (!(!userInfo.getIsVip() && userInfo.getCustomerLevel() == UserInfo.CustomLevel.DO_NOT_EXIT)) {
			if (TextUtils.isEmpty(banner)) {
				specialPowerContainer.setVisibility(View.GONE);
			} else {
				JSONArray array = null;
				try {
					array = NBSJSONArrayInstrumentation.init(banner);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array == null || array.length() == 0) {
					specialPowerContainer.setVisibility(View.GONE);
				} else {
					// Old rows are removed first so that repeated renders do not stack duplicate
					// perks.
					specialPowerContainer.removeAllViews();
					specialPowerContainer.setVisibility(View.VISIBLE);
					int len = array.length();
					if (len != 0) {
						// Perks are laid out two per row, rounding up: 5 perks give 2 + 1 = 3
						// rows. The last row holds one perk, after which the position check
						// returns from the method.
						int rowCount = len / 2 + (len % 2 == 0 ? 0 : 1);
						int position = 0;
						for (int i = 0; i < rowCount; i++) {
							LinearLayout parent = new LinearLayout(this, null);
							parent.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams pParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							specialPowerContainer.addView(parent, pParam);

							LinearLayout.LayoutParams param;
							for (int j = 0; j < 2; j++) {
								if (position >= len) {
									return;
								} else {
									// A width of 0 with weight 1 makes the two cells in a row
									// share the width equally.
									param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
									param.weight = 1;
									param.topMargin = DensityUtil.dp2px(EDJApp.getInstance(), 6);
									param.bottomMargin = DensityUtil.dp2px(EDJApp.getInstance(), 6);
									param.gravity = Gravity.CENTER;
									Drawable drawable = getResources().getDrawable(R.drawable.levelinfo);
									// setCompoundDrawables draws using the drawable's bounds, so
									// the bounds are set to its minimum size here.
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									TextView textView = new TextView(this, null);
									try {
										textView.setText(array.get(position).toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									textView.setTextAppearance(this, R.style.textView_fontSize24);
									textView.setTextColor(getColorById(R.color.text_color_3c4652));
									textView.setCompoundDrawables(drawable, null, null, null);
									textView.setCompoundDrawablePadding(DensityUtil.dp2px(this, 3));
									// setTextSize takes sp, so 12 dp is converted to pixels and
									// then to sp. This overrides the size from the text appearance
									// applied above.
									textView.setTextSize(AppUtil.pxToSp(EDJApp.getInstance(), DensityUtil.dp2px(EDJApp.getInstance(), 12)));
									parent.addView(textView, param);
									position++;
								}
							}
						}
					}

				}
			}
		} else {
			specialPowerContainer.setVisibility(View.GONE);
		}

	}

	private void showLogoutDialog() {
		DialogUtils.showCancelConfirmDialog(this, "是否退出登录", null, new ConfirmDialog.DialogClickListener() {

			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton btn) {
				dialog.dismiss();
				// Only the right button logs out; any other button just closes the dialog.
				if (btn == ConfirmDialog.DialogButton.RIGHT) {
					showWaiting(getString(R.string.pleasewait_waiting));
					UserApi.logout(UserSession.getToken(), UserSession.getUserInfo().getPhone(), new ResultCallback2<Integer, String>() {
						@Override
						public void onResult(Integer code, String message) {
							// The local session is cleared and the screen closed whatever code the
							// server returns.
							hideWaiting();
							UserSession.logout();
							finish();
						}
					});
				}
			}
		});
	}

	private void openVipPage() {
		EDJWebViewActivity.start(this, "", "", UrlConfig.getMemberUrl(), false, false, false);
	}

	private void openEditName() {
		// The current sex and name are passed in so the edit screen starts from them, and
		// REQUEST_CODE_NAME routes the reply in onActivityResult.
		Intent intent = new Intent(AccountActivity.this, EditUserNameActivity.class);
		intent.putExtra("", UserSession.getUserInfo().getSex());
		intent.putExtra("name", UserSession.getUserInfo().getName());

		startActivityForResult(intent, REQUEST_CODE_NAME);
	}

	/**
	 * Each edit screen starts from the current session value, and its result comes back to
	 * onActivityResult under the matching request code.
	 */
	private void openEditBackupPhone() {
		EditPhoneActivity.startForResult(this, "", "", UserSession.getUserInfo().getBackupPhone(), true, REQUEST_CODE_BACKUP_PHONE);
	}

	private void openEditCommonAddress() {
		EditTextActivity.startForResult(this, "", "请输入常用目的地", UserSession.getUserInfo().getCommonAddress(), true, false, REQUEST_CODE_COMMON_ADDRESS);
	}

}
