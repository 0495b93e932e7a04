/*
 * Binds a coupon code to a phone number through the c.coupon.bind API call. onCreate builds the
 * form and fills in the phone from the session user; the phone can also be picked from contacts,
 * and the pick is read in onActivityResult. The bind button checks both fields in order, then
 * bindCoupon sends the request and branches on the response code. Success clears the code and
 * refreshes coupons, code 1 goes through mHandler to handlerEDMessage, which closes the screen,
 * and other codes show the server message. resultCode and resultMessage are written by the
 * callback and read by handlerEDMessage.
 */
package cn.obbetor.android.client.activity.award;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.order.CallDriverForOtherActivity;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.view.EDJButtonWithIcon;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.androidquery.callback.AjaxStatus;

import java.util.Hashtable;

import org.json.JSONObject;

public class BindCouponActivity extends BaseActivity implements
        View.OnClickListener {
    private CanClearEditText couponEdit;
    private CanClearEditText mobileEdit;
    private TextView addressBookButton;
    private EDJButtonWithIcon bindButton;
    private String couponSn;
    private String phone;
    /**
     * Last server response code; inside onActivityResult the parameter of the same name hides this
     * field.
     */
    private int resultCode;
    private String resultMessage;
    /**
     * Last number taken from a contact pick; it keeps its previous value if a pick yields no
     * number.
     */
    private String contactPhone = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_bind_coupon);
        setTopTopic(getString(R.string.bind_coupon_title));
        setLeftBtnBak(R.drawable.btn_title_back);

        couponEdit = (CanClearEditText) findViewById(R.id.edt_coupons);
        couponEdit.setClearable(true);
        couponEdit.setupView();
        mobileEdit = (CanClearEditText) findViewById(R.id.edt_mobile);
        mobileEdit.setClearable(true);
        mobileEdit.setupView();
        addressBookButton = (TextView) findViewById(R.id.tv_selectphone_addressbook);
        bindButton = (EDJButtonWithIcon) findViewById(R.id.btn_bind_coupon);

        addressBookButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        bindButton.setText(getString(R.string.bind));

        fillPhoneFromUser();
    }

    private void fillPhoneFromUser() {
        UserInfo userInfo = UserSession.getUserInfo();

        if (userInfo != null) {
            String phone = userInfo.getPhone();

            // Focus moves to the coupon field and the keyboard opens only when a phone was filled
            // in, so the user starts on the still-empty field.
            if (!TextUtils.isEmpty(phone)) {
                mobileEdit.setText(phone);
                couponEdit.getEditText().requestFocus();
                AppUtil.showSoftInput(this, couponEdit.getEditText());
            }
        }
    }

    @Override
    protected void handlerEDMessage(Message msg) {
        hideWaiting();
        switch (msg.what) {
            // Reached when bindCoupon posts response code 1 as the message what; the stored server
            // message is shown, the static state in ToastUtil2 and CallDriverForOtherActivity and
            // activityHelper is reset, and the screen closes.
            case 1:
                ToastUtil2.show(getApplicationContext(), resultMessage);
                ToastUtil2.cachedText = "";
                CallDriverForOtherActivity.sharedCounter = 0;
                activityHelper.reset();
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the branch is chosen.
        AppUtil.hideSoftInput(this);
        switch (view.getId()) {
            case R.id.btnLeft: // 标题栏左边按钮
                finish();
                break;

            case R.id.tv_selectphone_addressbook: // 通讯录选择电话号码
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // With the phone type filter, the picked row carries Phone.NUMBER directly;
                // without it, onActivityResult looks the numbers up by contact id.
                if (AppUtil.canPickPhone()) {
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // 筛选有电话号码的Contact
                }
                // Request code 0; onActivityResult does not check it and treats any OK result as a
                // contact pick.
                startActivityForResult(intent, 0);
                break;

            case R.id.btn_bind_coupon:
                couponSn = couponEdit.getText().toString().trim();
                phone = mobileEdit.getText().toString().trim();

                // Checks run in order and only the first failure is reported: empty code, then
                // empty phone, then phone format.
                if (TextUtils.isEmpty(couponSn)) {
                    Toast.makeText(this, R.string.input_coupons,
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.input_phone,
                            Toast.LENGTH_SHORT).show();
                } else if (!AppUtil.isMobileNumber(phone)) {
                    Toast.makeText(this, R.string.data_phone_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    bindCoupon(UserSession.getToken());
                }

                break;

            default:
                break;
        }
    }

    // 访问服务器绑定优惠券
    private void bindCoupon(String token) {
        // The waiting indicator is shown before the token check, so both branches hide it.
        showWaiting(getString(R.string.coupon_binging));

        if (TextUtils.isEmpty(token)) // 由于token值可能为空，故作此判断
        {
            ToastUtil2.show(getApplicationContext(), "");
            hideWaiting();
        } else {
            Hashtable<String, String> reqParam = new Hashtable<String, String>();
            reqParam.put("method", "c.coupon.bind");
            reqParam.put("token", token);
            reqParam.put("bonus_sn", couponSn);
            reqParam.put("phone", phone);

            ApiClient.request(reqParam, false, new ApiCallback() {
                @Override
                public void onResponse(String tag, JSONObject response,
                        AjaxStatus exception) {
                    hideWaiting();

                    bindButton.setEnabled(true);
                    // A null response only shows a toast; the fields and stored result stay
                    // unchanged.
                    if (response == null) {
                        ToastUtil2.show(getApplicationContext(), "");
                    } else {
                        // optInt returns 0 when code is absent, so a response without a code takes
                        // the success branch.
                        resultCode = response.optInt("code");
                        resultMessage = response.optString("message");
                        if (resultCode == 0) {
                            couponEdit.setText("");
                            Toast.makeText(BindCouponActivity.this,
                                    R.string.bind_success, Toast.LENGTH_LONG)
                                    .show();

                            // On success the screen stays open with the phone kept, ready for
                            // another code, and the coupon data held by the app is refreshed.
                            EDJApp.getInstance().getCouponDataManager().refreshCoupons();
                        } else if (resultCode == 1) {
                            // Code 1 goes to handlerEDMessage through mHandler, and resultMessage
                            // is already stored for it to show.
                            mHandler.sendEmptyMessage(resultCode);

                        } else if (resultCode == 2) {
                            // Code 2 clears the entered code as success does but shows the server
                            // message; any other code keeps the code in the field for editing.
                            couponEdit.setText("");
                            Toast.makeText(BindCouponActivity.this,
                                    resultMessage, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BindCouponActivity.this,
                                    resultMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    // 显示绑定成功提示框
    private void showBindSuccessDialog() {
        DialogUtils.showSingleButtonDialog(this, getString(R.string.coupons),
                getString(R.string.bind_success), getString(R.string.ok),
                new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton btn) {
                        dialog.dismiss();
                    }
                });
    }

    // 显示绑定失败提示框
    private void showBindErrorDialog() {
        DialogUtils.showSingleButtonDialog(this, getString(R.string.coupons), resultMessage,
                getString(R.string.ok),
                new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton btn) {
                        couponEdit.setText("");
                        dialog.dismiss();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            ContentResolver reContentResolverol = getContentResolver();
            if (data != null) {
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null,
                        null);

                // The moveToFirst result is not checked; a cursor with no rows makes getString
                // throw, and the catch below prints it and leaves the phone field unchanged.
                cursor.moveToFirst();
                try {
                    if (AppUtil.canPickPhone()) {
                        contactPhone = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    } else {
                        String contactId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        // The selection matches contact_id to the picked contact's _ID; when the
                        // contact has several numbers, the loop keeps the last one.
                        Cursor phone = reContentResolverol.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                "contact_id = " + contactId, null, null);
                        while (phone.moveToNext()) {
                            // 取得电话号码(可能存在多个号码)
                            contactPhone = phone
                                    .getString(phone
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phone.close();
                    }

                    // Dashes and spaces are stripped, so "12-34 56" becomes "123456".
                    mobileEdit.setText(contactPhone.replace("-", "")
                            .replace(" ", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
