/*
 * Shows and edits the signed-in user's profile: account name, nickname and sex, birthday, contact
 * phone, verification state and two common addresses. onCreate maps the views, binds one click
 * handler to all rows, draws the cached UserSession data and then refreshes it from the server.
 * Name and phone edits return through onActivityResult, which applies them to
 * AppUtil.copyUserInfo's result and passes that to saveUserInfo. Birthday edits reach saveUserInfo
 * from a date picker. saveUserInfo redraws at once, sends the save, and redraws from the session
 * if the save fails. Account change events also cause a redraw.
 */
package cn.obbetor.android.client.module.account;

import cn.obbetor.android.client.activity.order.edit.EditUserNameActivity;
import cn.obbetor.android.client.activity.order.edit.EditPhoneActivity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.order.ui.driver.FemaleIdentityVerifyActivity;
import cn.obbetor.android.client.module.order.ui.driver.FemaleVerifiedActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.DatePickerUtil;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.VolleyError;

import java.util.Date;
import java.util.List;

/**
 * 用户信息界面
 *
 */
@ViewMapping(R.layout.activity_account)
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes given to child editors and matched in onActivityResult. Each one must stay
     * distinct.
     */
    private static final int REQUEST_EDIT_NAME = 0;
    private static final int REQUEST_EDIT_PHONE = 1;
    private static final int REQUEST_EDIT_ADDRESS = 2;

    @ViewMapping(R.id.layout_common_place1)
    private View layoutCommonPlace1;

    @ViewMapping(R.id.tv_common_place1_name)
    private TextView tvCommonPlace1Name;

    @ViewMapping(R.id.tv_common_place1_address)
    private TextView tvCommonPlace1Address;

    @ViewMapping(R.id.layout_common_place2)
    private View layoutCommonPlace2;

    @ViewMapping(R.id.tv_common_place2_name)
    private TextView tvCommonPlace2Name;

    @ViewMapping(R.id.tv_common_place2_address)
    private TextView tvCommonPlace2Address;

    @ViewMapping(R.id.layout_verify)
    private View layoutVerify;

    @ViewMapping(R.id.tv_verify)
    private TextView tvVerify;

    /**
     * Handle of the last save request. saveUserInfo cancels it before sending a newer one, so a
     * pending earlier save is dropped in favour of the latest edit.
     */
    private RequestHandle currentRequest;

    @ViewMapping(R.id.tv_my_account)
    private TextView tvMyAccount;

    @ViewMapping(R.id.layout_my_nickname)
    private View layoutMyNickname;

    @ViewMapping(R.id.tv_my_nickname)
    private TextView tvMyNickname;

    @ViewMapping(R.id.layout_my_birthday)
    private View layoutMyBirthday;

    @ViewMapping(R.id.tv_my_birthday)
    private TextView tvMyBirthday;

    @ViewMapping(R.id.layout_car_owner_auth)
    private View layoutCarOwnerAuth;

    @ViewMapping(R.id.layout_common_contact)
    private View layoutCommonContact;

    @ViewMapping(R.id.tv_common_contact)
    private TextView tvCommonContact;

    /**
     * 车主认证
     */
    private void openCarOwnerAuthPage() {
        EDJBaseWebViewActivity.start(this, UrlConfig.getCertificationUrl(), false, false);
    }

    /**
     * 紧急联系人修改
     */
    private void openEmergencyContactEditor() {
        // Opens the phone editor prefilled with the current phone. The result comes back under
        // REQUEST_EDIT_PHONE, where its phone extra is saved. UserSession must hold a user, or
        // this throws.
        EditPhoneActivity.startForResult(this, "紧急联系人", "请输入紧急联系人电话", UserSession.getUserInfo().phone, true, REQUEST_EDIT_PHONE);
    }

    /**
     * 昵称修改
     */
    private void openNicknameEditor() {
        // Passes the current sex and name. The editor answers with name and sex extras under
        // REQUEST_EDIT_NAME.
        Intent intent = new Intent(this, EditUserNameActivity.class);
        intent.putExtra("sex", UserSession.getUserInfo().sex);
        intent.putExtra("name", UserSession.getUserInfo().name);
        startActivityForResult(intent, REQUEST_EDIT_NAME);//这里走入onActivityResult函数
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_my_nickname:
                openNicknameEditor();
                break;
            case R.id.layout_my_birthday:
                // 弹出时间选择器

                UserInfo info = UserSession.getUserInfo();
                // The picker opens only when a user is cached and canModifyBirthday allows it.
                // Otherwise a toast explains the yearly limit and nothing else happens.
                if (info == null || !info.canModifyBirthday()) {
                    ToastUtil.showMessage("每年仅可修改一次生日哦!");
                    return;
                }
                // -1 means no preset. Example: "1990-05-17" gives 1990, 5, 17. "1990-05" or an
                // empty label leaves all three at -1. "1990-x-17" sets the year to 1990, then
                // fails on the month, so month and day stay -1.
                int year = -1;
                int month = -1;
                int day = -1;
                String str = tvMyBirthday.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    // 解析
                    String[] array = str.split("-");

                    if (array.length == 3) {
                        try {
                            year = Integer.parseInt(array[0]);
                            month = Integer.parseInt(array[1]);
                            day = Integer.parseInt(array[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 显示对话框
                DatePickerUtil.showDatePicker("请选择您的生日", year, month, day, new ResultCallback<Long>() {
                    @Override
                    public void onResult(final Long data) {

                        // The picked time in milliseconds is applied only if the user confirms
                        // with the right-hand button. Either button dismisses the dialog.
                        DialogUtils.showCancelConfirmDialog(AccountActivity.this, (String) null, "生日当天可享受会员特权, 每年仅限修改一次生日,是否确认修改?", new DialogClickListener() {

                            @Override
                            public void onClick(Dialog dialog, DialogButton clickButton) {
                                if (clickButton == DialogButton.RIGHT) {
                                    // 完成
                                    String text = TimeUtils.formatDateWithPattern(new Date(data),
                                            "yyyy-MM-dd");

                                    // The yyyy-MM-dd text shown here has the same shape the parser
                                    // above reads back on the next click.
                                    tvMyBirthday.setText(text);

                                    // 保存
                                    UserInfo info = AppUtil.copyUserInfo(UserSession.getUserInfo());
                                    // The new birthday is set on the object AppUtil.copyUserInfo
                                    // returns. If the save fails, saveUserInfo redraws from
                                    // UserSession instead.
                                    info.birthday = text;
                                    info.birthdayEditCount = 0;
                                    saveUserInfo(info);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
                break;
            case R.id.layout_car_owner_auth:
                // 打开车主认证页面
                openCarOwnerAuthPage();
                break;
            // The contact row opens the safety-centre page through orderApi, not the phone editor.
            case R.id.layout_common_contact:
                String url = UrlConfig.getSafetyCenterUrl();
                AppGlobals.orderApi.openLink(this, url);
                break;
            // Indexes 0 and 1 select the first or second common address. The index returns as an
            // extra in onActivityResult.
            case R.id.layout_common_place1:
                // 修改地址
                editCommonAddress(0);
                break;
            case R.id.layout_common_place2:
                // 修改地址
                editCommonAddress(1);
                break;
            case R.id.layout_verify:
                // 安全认证:
                String url2 = UrlConfig.getSafetyAuthUrl();
                AppGlobals.orderApi.openLink(this, url2);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // bindClickListeners relies on the annotated view fields, so this mapping step comes
        // before it.
        addContentView(ViewMapUtil.map(this));
        setTitleText(getString(R.string.mydetail));
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);

        bindClickListeners();

        // Cached data is drawn first, so the screen is filled before the network refresh answers.
        showUserInfo(UserSession.getUserInfo());
        loadUserFromServer();

        NotificationUtils.checkAndShowOpenNotificationDialog();
    }


    /**
     * 返回键时关闭页面并播放退出动画
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is handled on key release: the page finishes with a custom exit animation, and the
        // event still goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void bindClickListeners() {
        layoutMyNickname.setOnClickListener(this);
        layoutMyBirthday.setOnClickListener(this);
        layoutCarOwnerAuth.setOnClickListener(this);

        layoutCommonContact.setOnClickListener(this);

        layoutCommonPlace1.setOnClickListener(this);
        layoutCommonPlace2.setOnClickListener(this);

        layoutVerify.setOnClickListener(this);
    }

    private void loadUserFromServer() {
        UserInfo info = UserSession.getUserInfo();
        if (info != null) {
            showUserInfo(info);
        }

        // 从网络获取用户信息
        showWaitingWithMessage(getString(R.string.default_waiting));
        // A waiting view stays up until refreshUserInfo reports back. On failure the error's
        // message is toasted, which needs error to be non-null whenever success is false.
        UserSession.refreshUserInfo(new ResultCallback2<Boolean, VolleyError>() {

            @Override
            public void onResult(Boolean success, VolleyError error) {
                // The waiting view is released in both outcomes.
                releaseBaseViews();
                if (success) {
                    showUserInfo(UserSession.getUserInfo());
                } else {
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The result of AppUtil.copyUserInfo taken here is what the edit is applied to and what
        // gets saved.
        UserInfo info = AppUtil.copyUserInfo(UserSession.getUserInfo());
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            // 重新加载
            showUserInfo(info);
            return;
        }

        int index;
        String name;
        String address;
        switch (requestCode) {
            case REQUEST_EDIT_NAME: // 姓名
                name = data.getStringExtra("name");
                // sex defaults to 1 when the extra is missing, and showUserInfo renders 1 as 先生.
                int sex = data.getIntExtra("sex", 1);

                info.name = name;
                info.sex = sex;
                saveUserInfo(info);
                break;
            case REQUEST_EDIT_PHONE: // 紧急联系人

                info.phone = data.getStringExtra("phone");
                saveUserInfo(info);
                break;
            case REQUEST_EDIT_ADDRESS: // 常用地址
                // Address results only update the two labels and save nothing. An index of -1
                // (missing) or anything other than 0 or 1 leaves both rows untouched. An empty or
                // missing name or address clears that label.
                index = data.getIntExtra("index", -1);
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");

                TextView tvName = null;
                TextView tvAddress = null;

                if (index == 0) {
                    tvName = tvCommonPlace1Name;
                    tvAddress = tvCommonPlace1Address;
                } else if (index == 1) {
                    tvName = tvCommonPlace2Name;
                    tvAddress = tvCommonPlace2Address;
                }

                if (tvName != null && !TextUtils.isEmpty(name)) {
                    tvName.setText(name);
                } else if (tvName != null) {
                    tvName.setText("");
                }

                if (tvAddress != null && !TextUtils.isEmpty(address)) {
                    tvAddress.setText(address);
                } else if (tvAddress != null) {
                    tvAddress.setText("");
                }
                break;
            // Any other request code saves the snapshot unchanged.
            default:
                saveUserInfo(info);
                break;
        }
    }

    /**
     * Null info is ignored. The drawing is wrapped in runOnUiThread, so callers on any thread can
     * use this method.
     */
    private void showUserInfo(final UserInfo info) {
        if (info == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvMyAccount.setText(info.getAccountName());
                // A sex value of 1 shows 先生, and any other value shows 女士.
                tvMyNickname.setText(info.name + " " + (info.sex == 1 ? "先生" : "女士"));
                tvMyBirthday.setText(info.birthday);

                tvCommonContact.setText(info.phone);

                tvVerify.setText(info.isVerified() ? "已认证" : "未认证");
                // 显示常用地址

                List<AddressInfo2> list = info.commonAddresses;
                // Only the first two entries are drawn, and null entries are skipped. A row with
                // no matching entry keeps what it showed before. Each drawn row's layout is tagged
                // with its AddressInfo2.
                if (list != null && list.size() > 0) {
                    int size = info.commonAddresses.size();
                    for (int i = 0; i < size; i++) {
                        final AddressInfo2 addressInfo = info.commonAddresses.get(i);
                        if (addressInfo == null)
                            continue;
                        switch (i) {
                            case 0:
                                if (!TextUtils.isEmpty(info.commonAddresses.get(i).getName())) {
                                    tvCommonPlace1Name.setText(info.commonAddresses.get(i).getName());
                                } else {
                                    tvCommonPlace1Name.setText("");
                                }
                                tvCommonPlace1Address.setText(info.commonAddresses.get(i).getAddress());
                                layoutCommonPlace1.setTag(addressInfo);
                                break;
                            case 1:
                                if (!TextUtils.isEmpty(info.commonAddresses.get(i).getName())) {
                                    tvCommonPlace2Name.setText(info.commonAddresses.get(i).getName());
                                } else {
                                    tvCommonPlace2Name.setText("");
                                }
                                tvCommonPlace2Address.setText(info.commonAddresses.get(i).getAddress());
                                layoutCommonPlace2.setTag(addressInfo);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 编辑常用地址
     */
    private void editCommonAddress(int index) {
        UserInfo info = UserSession.getUserInfo();
        // Needs a cached user. It passes the current address at that index, and the result returns
        // under REQUEST_EDIT_ADDRESS.
        EditCommonAddressTextActivity.start(this, "常用地址", index, info.getCommonAddress(index), false,
                REQUEST_EDIT_ADDRESS);
    }

    /**
     * The screen shows info straight away, then the save is sent. On success only a toast follows.
     * On error the screen goes back to UserSession's data and the error message is shown for
     * longer.
     */
    private void saveUserInfo(final UserInfo info) {

        // 1.页面显示
        showUserInfo(info);

        // 2. 发送请求
        if (currentRequest != null)
            currentRequest.cancel();

        showWaitingWithMessage(getString(R.string.pleasewait_waiting));

        currentRequest = ApiRequests.saveProfile(info, new ResponseListener<UserInfo>() {

            @Override
            public void onSuccess(RequestHandle handler, UserInfo data) {
                releaseBaseViews();
                ToastUtil.showMessage("保存成功");
            }

            @Override
            public void onError(RequestHandle handler, VolleyError error) {
                releaseBaseViews();

                // 显示本地的
                showUserInfo(UserSession.getUserInfo());

                ToastUtil.showLongMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * The event bus runs this on the main thread, and it redraws from the session whenever the
     * account changes.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onUserChanged(AccountChangedEvent event) {
        showUserInfo(UserSession.getUserInfo());
    }


    /**
     * Verified users go to a page showing their name and ID number. Everyone else goes to the
     * verification flow with fromHome set to false.
     */
    private void openVerifyPage(UserInfo info) {

        Intent intent = null;

        if (info.isVerified()) {
            intent = new Intent(this, FemaleVerifiedActivity.class);
            intent.putExtra("name", info.name);
            intent.putExtra("id_card_number", info.idCardNumber);
        } else {
            intent = new Intent(this, FemaleIdentityVerifyActivity.class);
            intent.putExtra("fromHome", false);
        }
        startActivity(intent);
    }
}
