/*
 * Lets the user enter a coupon code and a friend's mobile number and send both to the server's
 * coupon bind call. The wording switches between gifting for VIP users and binding for everyone
 * else. The mobile field can also be filled from a contact picked in the address book. Text
 * listeners on both fields enable the submit button only while both hold text; a click validates
 * the number and posts the request, and the request callback turns the JSON result code into a
 * handler message. handlerEDMessage then shows the outcome, and on the invalid-login code it
 * clears the stored token and closes the page.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.PushUtil;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.view.CanClearEditTextListener;
import cn.obbetor.android.client.view.EDJButtonWithIcon;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定现金券页面及赠给好友现金券
 */

public class BindCouponActivity extends BaseActivity implements View.OnClickListener,
        CanClearEditTextListener {
    private EDJButtonWithIcon btn_phone; //从通讯录选择
    private EDJButtonWithIcon btn_gift; //绑定或赠送
    private CanClearEditText edt_coupons; //姨家券
    private CanClearEditText edt_mobile; //好友手机号
    /**
     * Number read from the last picked contact. It keeps its earlier value when a newly picked
     * contact has no phone rows, so that earlier value is what gets written into the mobile field.
     */
    private String phoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_gift_coupon);

        // VIP users see the gift title and others the bind title; the same check picks the button
        // label and the waiting text.
        setTopTopic(getString(UserStatusManager.getUserInfo().getIsVip() ? R.string.gift_coupon_title : R.string.bind_coupon_title));
        initView();
    }

    private void initView() {
        edt_coupons = ((CanClearEditText) findViewById(R.id.edt_coupons));
        edt_mobile = (CanClearEditText) findViewById(R.id.edt_mobile);
        edt_coupons.setTextListener(this);
        edt_mobile.setTextListener(this);
        btn_phone = (EDJButtonWithIcon) findViewById(R.id.btn_selectphone_addressbook);
        btn_gift = (EDJButtonWithIcon) findViewById(R.id.btn_gift_coupon);
        btn_phone.setOnClickListener(this);
        btn_gift.setOnClickListener(this);
        // Starts disabled because both fields are empty; afterTextChanged enables it once both
        // hold text.
        btn_gift.setEnabled(false);
        btn_gift.setText(getString(UserStatusManager.getUserInfo().getIsVip() ? R.string.gift : R.string.bind));
    }

    @Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.btnLeft:
                this.finish();
                break;

            case R.id.btn_selectphone_addressbook: // 从通讯录选择
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // When the PushUtil check is true, the picker lists phone entries instead of
                // contacts, and onActivityResult then reads the number straight from the returned
                // row rather than querying the contact's phones.
                if (PushUtil.isXiaomiPush()) {
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                }
                // Request code 0 is never checked on return; onActivityResult acts on any
                // RESULT_OK that carries data.
                startActivityForResult(intent, 0);
                break;
            //绑定或赠送
            case R.id.btn_gift_coupon:
                // Trimmed values are kept in fields because bindCouponsRequest reads them when it
                // builds the request parameters.
                coupons = edt_coupons.getText().toString().trim();
                mobile = edt_mobile.getText().toString().trim();
                if (!TextUtils.isEmpty(coupons) && !TextUtils.isEmpty(mobile)) {
                    // Both fields must be non-empty before the mobile format is checked, so an
                    // empty field shows the generic data error rather than the phone error.
                    if (!AppUtil.isMobileNumber(mobile)) {
                        Toast.makeText(BindCouponActivity.this,
                                getString(R.string.data_phone_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bindCouponsRequest(UserStatusManager.getToken());
                } else {
                    Toast.makeText(this, getString(R.string.data_not_right), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Last result code from the server; only the request callback writes it.
     */
    private int code;

    private String coupons;

    private String mobile;

    /**
     * Server message from the last response, shown by handlerEDMessage in a toast for code 1 and
     * in the failure dialog for code 2.
     */
    private String message;

    /**
     * Shows a waiting indicator, then either reports an error at once when there is no token, or
     * posts the coupon bind call with the coupon code as bonus_sn and the friend's number as
     * phone. The callback hides the indicator and re-enables the button before it inspects the
     * result, so every outcome leaves the button usable again.
     */
    private void bindCouponsRequest(String token) {
        if (UserStatusManager.getUserInfo().getIsVip()) {
            showWaiting(getString(R.string.coupon_gifting));
        } else {
            showWaiting(getString(R.string.coupon_binging));
        }
        if (TextUtils.isEmpty(token)) {
            // Message -1 makes handlerEDMessage show the login prompt, because the token is empty
            // on this path.
            mHandler.sendEmptyMessage(-1);
        } else {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("method", "c.coupon.bind");
            params.put("token", token);
            params.put("bonus_sn", coupons);
            params.put("phone", mobile);

            // Disabled while the request is in flight so a second tap cannot post it twice; the
            // callback turns it back on.
            btn_gift.setEnabled(false);
            AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {

                @Override
                public void onTaskFinish(Object result) {
                    hideWaiting();
                    btn_gift.setEnabled(true);
                    if (result == null) {
                        // A null result is handled like a server error; handlerEDMessage picks the
                        // login or server-error text by whether a token exists.
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // Code 0 means success, 1 means the login is no longer valid, and 2
                            // means failure with a server message. Any other code sends no
                            // message, so the user only sees the waiting indicator close. A JSON
                            // parse error is reported as a server error.
                            code = json.optInt("code");
                            message = json.optString("message");

                            if (code == 0) {
                                mHandler.sendEmptyMessage(0);
                            } else if (code == 1) {
                                mHandler.sendEmptyMessage(1);
                            } else if (code == 2) {
                                mHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void handlerEDMessage(Message msg) {
        // Needed for the empty-token path, where message -1 is sent without the callback having
        // hidden the waiting indicator.
        hideWaiting();
        switch (msg.what) {
            case -1: // 服务器出错
                // Code -1 covers both a missing token and a failed request, so the toast text is
                // chosen by checking the token at this point.
                if (TextUtils.isEmpty(UserStatusManager.getToken())) {
                    ToastUtil2.show(getApplicationContext(),
                            "请登录");
                } else {
                    ToastUtil2.show(getApplicationContext(),
                            "服务器错误");
                }

                break;

            case 0:
                // Clearing the coupon field fires afterTextChanged, which disables the button the
                // callback just re-enabled, so the same code cannot be sent again without retyping
                // it.
                edt_coupons.setText("");
                // The coupon field is always cleared, the dialog shown and the coupons refreshed.
                showSuccessDialog();
                EDJApp.getInstance().getCouponDataManager().refreshCoupons();
                break;

            case 1:
                ToastUtil2.show(getApplicationContext(), message);
                // 清除本地掉token值
                AppInfo.TOKEN = "";
                // Resets the shared login flag held by CallDriverForOther and clears the stored
                // preferences before closing, so the login state read elsewhere matches the
                // cleared token.
                CallDriverForOther.isLogin = 0;
                mPreferences.clearPreferencs();

                this.finish();
                break;

            case 2: // 错误
                // When the server message is empty, code 2 shows nothing.
                if (!TextUtils.isEmpty(message)) {
                    showFailDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 赠送成功
     */
    private void showSuccessDialog() {
        // Confirmation only; the OK button has no handler, and the coupon field has already been
        // cleared by the caller.
        new AlertDialog.Builder(this)
                .setTitle(R.string.coupons)
                .setMessage(getString(R.string.bind_success))
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * 赠送失败
     */
    private void showFailDialog() {
        // Shows the message field from the last response; pressing OK clears the coupon code so
        // the user can type a new one.
        new AlertDialog.Builder(this)
                .setTitle(R.string.coupons)
                .setMessage(message)
                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_coupons.setText("");
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled picker, leaves the mobile field unchanged.
        if (resultCode == Activity.RESULT_OK) { // 选择联系人后
            ContentResolver reContentResolverol = getContentResolver();
            if (data != null) {
                Uri contactData = data.getData();
                // managedQuery ties this cursor to the activity's lifecycle, so it is not closed
                // here, unlike the phone cursor below.
                Cursor cursor = managedQuery(contactData, null, null, null,
                        null);
                cursor.moveToFirst();

                try {
                    // Phone-type pick (see onClick): the returned row already holds the number
                    // column.
                    if (PushUtil.isXiaomiPush()) {
                        phoneNum = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    } else {
                        // Contact pick: the contact id is read, and the phone table is then
                        // queried for that contact's numbers.
                        String contactId = cursor.getString(cursor
                                .getColumnIndex("_id"));

                        Cursor phone = reContentResolverol.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                "contact_id = " + contactId, null, null);

                        // Each row overwrites phoneNum, so when a contact has several numbers the
                        // last row returned is used; when it has none, the earlier phoneNum stays.
                        while (phone.moveToNext()) {
                            phoneNum = phone
                                    .getString(phone
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phone.close();
                    }
                    // Dashes and spaces are stripped, so "123-4567 8901" becomes "12345678901",
                    // which is the form later passed to isMobileNumber.
                    edt_mobile.setText(phoneNum.replace("-","").replace(" ",""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 以下三个方法用来监听输入框事件
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read instead of s because the same listener is attached to both inputs,
        // so the button state depends on both no matter which one changed.
        String currentCoupons = edt_coupons.getText().toString().trim();
        String currentMobile = edt_mobile.getText().toString().trim();
        if (!TextUtils.isEmpty(currentCoupons) && !TextUtils.isEmpty(currentMobile)) {
            btn_gift.setEnabled(true);
        } else {
            btn_gift.setEnabled(false);
        }
    }
}
