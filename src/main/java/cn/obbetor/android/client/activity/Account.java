/*
 * Shows and edits the signed-in user's profile held by UserStatusManager. onCreate fills the views
 * from the cached UserInfo, then asks the server for fresh data; that data replaces the cache but
 * does not redraw the screen. Name and common-address edits run in other activities started for a
 * result. onActivityResult applies each edit to a copy, redraws, and sends the copy to the server,
 * keeping it in the cache only when the save succeeds. Logout asks for confirmation, then clears
 * the session through the server and UserStatusManager before closing.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetUser;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;

public class Account extends BaseActivity implements View.OnClickListener {

	private View viewVipContainer, viewNameContainer, viewBackupPhoneContainer, viewCommonAddressContainer;
	private TextView tvVip, tvPhone, tvName, tvCommonAddress, tvBackupPhone;
	private View btnVipGo, btnLogout;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each edit
	 * screen needs its own value.
	 */
	private static final int EDIT_USER_NAME_REQ_CODE = 0;
	private static final int EDIT_BACKUP_PHONE_REQ_CODE = 1;
	private static final int EDIT_COMMON_ADDRESS_REQ_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_account);
		// 标题
		setTopTopic(getString(R.string.mydetail));

		// 左按钮功能
		setBtnText("", "");

		// 初始化及读取数据并显示
		initView();
		// Cached info is drawn first so the screen is filled before the network reply.
		// loadUserInfo only updates the cache, so these values stay shown until an edit redraws
		// them.
		update(UserStatusManager.getUserInfo());
		loadUserInfo();
	}

	private void initView() {
		viewVipContainer = findViewById(R.id.view_vip_container);
		viewNameContainer = findViewById(R.id.view_name_container);
		viewBackupPhoneContainer = findViewById(R.id.view_backup_phone_container);
		viewCommonAddressContainer = findViewById(R.id.view_common_address_container);
		tvVip = (TextView) findViewById(R.id.tv_vip);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvCommonAddress = (TextView) findViewById(R.id.tv_common_address);
		tvBackupPhone = (TextView) findViewById(R.id.tv_backup_phone);
		btnVipGo = findViewById(R.id.btn_vip_go);
		btnLogout = findViewById(R.id.btn_logout);
		// 用户测试模式下隐藏退出按钮
		if (AppInfo.AutomationMode.TEST == AppInfo.currentAutomationMode) {
			btnLogout.setVisibility(View.GONE);
		}

		// The VIP row gets its listener in update, not here, because it is clickable only for
		// users who are not VIP.
		viewNameContainer.setOnClickListener(this);
		viewBackupPhoneContainer.setOnClickListener(this);
		viewCommonAddressContainer.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_vip_container:
			gotoRegVip();
			break;
		case R.id.view_name_container:
			gotoEditName();
			break;
		case R.id.view_backup_phone_container:
			gotoEditBackupPhone();
			break;
		case R.id.view_common_address_container:
			gotoEditCommonAddress();
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes with a slide-out animation; super.onKeyUp still runs afterwards and
		// receives the event too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
            // Edits go into a copy so the cached UserInfo stays unchanged until the server
            // confirms the save.
            final UserInfo user = AppUtil.copyUserInfo(UserStatusManager.getUserInfo());
			super.onActivityResult(requestCode, resultCode, data);
            if(resultCode == 1){
                update(user);
            }else{
                switch (requestCode) {
                    case EDIT_USER_NAME_REQ_CODE:
                        // The keys name and sex match those gotoEditName sends; a missing sex
                        // falls back to 1.
                        user.setName(data.getStringExtra("name"));
                        user.setSex(data.getIntExtra("sex", 1));
                        break;
                    case EDIT_COMMON_ADDRESS_REQ_CODE:
                        user.setCommonAddress(data.getStringExtra("text"));
                        break;
                    default:
                        break;
                }
                // The screen shows the edited values at once; if the save fails, the callback
                // redraws from the unchanged cache, undoing them.
                update(user);

                // save the changes to the server
                showWaiting(getString(R.string.pleasewait_waiting));
                NetUser.saveUserInfo(UserStatusManager.getToken(), user, new Action2<Integer, String>() {
                    @Override
                    public void run(Integer netState, String errorMsg) {
                        hideWaiting();
                        if (netState.intValue() == 0) {
                            UserStatusManager.setUserInfo(user);
                            ToastUtil2.show(Account.this, "保存成功");
                        } else {
                            // request failed, show the stored info again
                            update(UserStatusManager.getUserInfo());
                            ToastUtil2.show(Account.this, errorMsg);
                        }
                    }
                });
            }
		}
	}

	private void loadUserInfo() {
		showWaiting(getString(R.string.default_waiting));
		NetUser.getUserInfo(UserStatusManager.getToken(), new Action3<Integer, UserInfo, String>() {
			@Override
			public void run(Integer netState, UserInfo userInfo, String errorMsg) {
				hideWaiting();
				if (netState.intValue() == 0) {
					UserStatusManager.setUserInfo(userInfo);
				} else {
					ToastUtil2.show(Account.this, errorMsg);
				}
			}
		});
	}

	private void update(UserInfo user) {
		// A VIP user gets no click listener on the VIP row and the go arrow is hidden; anyone else
		// can tap through to the VIP page.
		if (user.getIsVip()) {
			tvVip.setText("已经开通");
			btnVipGo.setVisibility(View.INVISIBLE);
			viewVipContainer.setOnClickListener(null);
		} else {
			tvVip.setText("申请");
			btnVipGo.setVisibility(View.VISIBLE);
			viewVipContainer.setOnClickListener(this);
		}
		tvPhone.setText(user.getPhone());
		// Sex 1 shows the name followed by a space and 先生, and any other value by a space and 女士;
		// for example, sex 2 appends 女士.
		tvName.setText(user.getName() + " " + (user.getSex() == 1 ? "先生" : "女士"));
		tvCommonAddress.setText(user.getCommonAddress());
		tvBackupPhone.setText(user.getBackupPhone());

	}

	private void logout() {
		DialogUtils.showYesNoDialog(this, "是否退出登录", "", "确定", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showWaiting(getString(R.string.pleasewait_waiting));
				// The token and the cached phone number are sent together. The cache is cleared
				// and the screen closed only after the server accepts the logout; otherwise only
				// the error is shown.
				NetUser.logout(UserStatusManager.getToken(), UserStatusManager.getUserInfo().getPhone(), new Action2<Integer, String>() {
					@Override
					public void run(Integer netState, String errorMsg) {
						hideWaiting();
						if (netState.intValue() == 0) {
							UserStatusManager.logout();
							finish();
						} else {
							ToastUtil2.show(Account.this, errorMsg);
						}
					}
				});
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	private void gotoRegVip() {
		// The test context mode opens the test VIP page and any other mode opens the other page,
		// both in EDJWebView with the same flags.
		if (AppInfo.currentContextMode == AppInfo.ContextMode.TEST) {
			EDJWebView.start(this, "", "http://h5.test.example/VIP/index.html", false, false);
		} else {
			EDJWebView.start(this, "", "http://h5.example/VIP/index.html", false, false);
		}
	}

	
	private void  gotoEditName() {
		Intent intent = new Intent(this , EditUserName.class);
		intent.putExtra("sex", UserStatusManager.getUserInfo().getSex());
		intent.putExtra("name", UserStatusManager.getUserInfo().getName());
		// The current name and sex are passed in so the edit screen starts from them; its result
		// returns under EDIT_USER_NAME_REQ_CODE.
		startActivityForResult(intent, EDIT_USER_NAME_REQ_CODE);
	}
	
	private void gotoEditBackupPhone() {
		EditPhone.startEditPhone(this, "紧急联系电话", "请输入紧急联系电话", UserStatusManager.getUserInfo().getBackupPhone(), true,
				EDIT_BACKUP_PHONE_REQ_CODE);
	}

	private void gotoEditCommonAddress() {
		EditTextActivity.startEditText(this, "常用目的地", "请输入常用目的地", UserStatusManager.getUserInfo()
				.getCommonAddress(), true, false, EDIT_COMMON_ADDRESS_REQ_CODE);
	}
}
