/*
 * Lets the user type a phone number or pick one from the system contacts, and returns it to the
 * caller as the "phone" extra with RESULT_OK. Callers launch it through startForResult, which
 * packs the title, hint, default text and an optional backup marker into the intent. onCreate runs
 * initViews before loadIntent because loadIntent writes into phoneInput. The import button opens a
 * contacts picker, and onActivityResult copies the chosen number into the input with dashes and
 * spaces removed. Save accepts only input of exactly 11 characters, and back returns
 * RESULT_CANCELED.
 */
package cn.obbetor.android.client.activity.order.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.view.EDJButtonWithIcon;

public class EditPhoneActivity extends BaseActivity implements OnClickListener {

    private CanClearEditText phoneInput;
    private EDJButtonWithIcon importButton;
    /**
     * Turned on in loadIntent only when the "backUpPhone" extra holds the marker string;
     * submitPhone branches on it, but both branches build the same result intent.
     */
    private boolean backUpPhoneMode = false;// 备用下单电话

    /**
     * The backup flag travels as a string extra that is added only when true, so an absent extra
     * means normal mode; requestCode comes back unchanged to the caller's onActivityResult.
     */
    public static void startForResult(Activity activity, String titleString, String hintString, String defaultString, boolean backUpPhone, int requestCode) {
        Intent intent = new Intent(activity, EditPhoneActivity.class);
        intent.putExtra("title", titleString);
        intent.putExtra("hint", hintString);
        intent.putExtra("default", defaultString);
        if (backUpPhone) {
            intent.putExtra("backUpPhone", "backUpPhone");// 备用下单电话
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edit_phone);
        setBtnText("", "保存");
        initViews();
        setLeftBtnBak(R.drawable.btn_title_back);
        loadIntent(getIntent());
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        phoneInput = (CanClearEditText) findViewById(R.id.edt_input);
        phoneInput.setIsOnlyNumber(true);
        importButton = (EDJButtonWithIcon) findViewById(R.id.btn_import);
        btnRight.setOnClickListener(this);
        importButton.setOnClickListener(this);
    }

    private void loadIntent(Intent intent) {
        String titleString = intent.getStringExtra("title");
        String hintString = intent.getStringExtra("hint");
        String defaultString = intent.getStringExtra("default");
        String backUpPhoneGet = intent.getStringExtra("backUpPhone");// 备用下单电话
        // Compares against the exact marker written by startForResult; a missing or different
        // value leaves the mode off.
        if (backUpPhoneGet != null && backUpPhoneGet.equals("backUpPhone")) {
            backUpPhoneMode = true;
        }
        setTopTopic(titleString);
        phoneInput.setHint(hintString);

        if (!TextUtils.isEmpty(defaultString)) {
            phoneInput.setText(defaultString);
            // Puts the caret after the prefilled number so typing continues at the end.
            phoneInput.getEditText().setSelection(defaultString.length());
        }

        AppUtil.showSoftInput(EditPhoneActivity.this, phoneInput.getEditText());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before either action runs.
        AppUtil.hideSoftInput(this);
        if (v.equals(btnRight)) {
            submitPhone();
        } else if (v.equals(importButton)) {
            pickContact();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, so a cancelled pick leaves the input as it was; the only
        // request this screen starts is code 0 from pickContact, so requestCode is not checked.
        if (resultCode == RESULT_OK) {
            ContentResolver reContentResolverol = getContentResolver();
            if (intent != null) {
                Uri contactData = intent.getData();
                if (contactData != null) {
                    // managedQuery ties this cursor's lifetime to the activity, which is why it is
                    // not closed here, unlike the phones cursor below.
                    Cursor cursor = managedQuery(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    try {

                        String phone = "";
                        // The legacy picker is launched with the phone content type and returns a
                        // phone row, so NUMBER can be read directly; the other picker returns a
                        // contact row, so that contact's phone rows must be queried by its _ID.
                        if (AppUtil.isLegacyPicker()) {

                            phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        } else {

                            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            Cursor phones = reContentResolverol.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);

                            // 取该联系人的最后一个号码
                            while (phones.moveToNext()) {
                                phone = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                            }
                            phones.close();
                        }

                        // If the contact has no number, phone stays "" and the input is cleared.
                        // Example: "138-1234 5678" becomes "13812345678", which then passes the
                        // 11-character check in submitPhone.
                        phone = phone.replace("-", "").replace(" ", "");

                        phoneInput.setText(phone);

                    } catch (Exception e) {
                        // Any failure while reading the cursors is only logged, and the input
                        // keeps its earlier text.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Both branches pick from Contacts.CONTENT_URI with request code 0; the legacy branch also
     * sets Phone.CONTENT_TYPE so that the picker hands back a phone entry, which onActivityResult
     * relies on.
     */
    private void pickContact() {
        Intent intent = null;
        if (AppUtil.isLegacyPicker()) {
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(Phone.CONTENT_TYPE);
        } else {

            intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        }

        startActivityForResult(intent, 0);
    }

    private void submitPhone() {
        // Only the length is checked. Example: a 10-digit entry shows the toast and keeps the
        // screen open, while any 11 characters are returned.
        if (phoneInput.getText().toString().length() != 11) {
            ToastUtil.showLongMessage("请输入正确的手机号");
        } else {
            if (backUpPhoneMode) {// 备用下单电话
                Intent intent = new Intent();
                intent.putExtra("phone", phoneInput.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("phone", phoneInput.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
