/*
 * Edits a phone number and returns it to the caller under "phone". The number can be typed or
 * picked from contacts: a pick intent is started, and onActivityResult reads the number, strips
 * dashes and spaces, and fills the input box. When launched with the backup-phone flag, saving
 * first sends a copy of the user info with the new backup phone to the server, and the result is
 * returned only after the server reports success; otherwise save returns at once.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetUser;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.PushUtil;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.view.EDJButtonWithIcon;

/**
 * 添加手机号码并用于接收手机号码 <br>
 * 1、填入手机号码 <br>
 *
 */
public class EditPhone extends BaseActivity implements View.OnClickListener {

	/**
	 * Set from the "backUpPhone" extra; decides whether save goes through the server.
	 */
	private boolean isbackUpPhone = false;
	private EDJButtonWithIcon btnImport;
	private CanClearEditText edtInput;

	/**
	 * The backup flag travels as the string extra "backUpPhone" and is put only when backUpPhone
	 * is true; checkIntent compares it with that same string.
	 */
	public static void startEditPhone(Activity activity, String title, String hint, String defaultPhone,
			boolean backUpPhone, int reqCode) {
		Intent intent = new Intent(activity, EditPhone.class);
		intent.putExtra("title", title);
		intent.putExtra("hint", hint);
		intent.putExtra("default", defaultPhone);
		if (backUpPhone) {
			intent.putExtra("backUpPhone", "backUpPhone");
		}
		activity.startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_edit_phone);
		setBtnText("", "保存");
		initView();
		checkIntent(getIntent());
	}

	@SuppressLint("WrongViewCast")
	private void initView() {
		edtInput = (CanClearEditText) findViewById(R.id.edt_input);
		btnImport = (EDJButtonWithIcon) findViewById(R.id.btn_import);
		btnRight.setOnClickListener(this);
		btnImport.setOnClickListener(this);
	}

	private void checkIntent(Intent intent) {
		String title = intent.getStringExtra("title");
		String hint = intent.getStringExtra("hint");
		String defaultText = intent.getStringExtra("default");
		String backUpPhone = intent.getStringExtra("backUpPhone");
		if (backUpPhone != null && backUpPhone.equals("backUpPhone")) {
			isbackUpPhone = true;
		}
		setTopTopic(title);
		edtInput.setHint(hint);
		if (!TextUtils.isEmpty(defaultText)) {
			edtInput.setText(defaultText);
			edtInput.getEditText().setSelection(defaultText.length());
		}
		AppUtil.showSoftInput(this, edtInput.getEditText());
	}

	@Override
	public void onClick(View view) {
		AppUtil.hideSoftInput(this);
		if (view.equals(btnRight)) {
			save();
		} else if (view.equals(btnImport)) {
			selectePhone();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode; the one request this class starts is
		// the contact pick with code 0.
		switch (resultCode) {
		case Activity.RESULT_OK:
			ContentResolver reContentResolverol = getContentResolver();
			if (data != null) {
				Uri contactData = data.getData();
				if (contactData != null) {
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(contactData, null, null, null, null);
					// Only the first row of the picked item is read.
					cursor.moveToFirst();
					String phoneNum = "";
					try {

						// When PushUtil.isXiaomiPush() is true the pick was typed as phone data,
						// so the returned row already holds the number; otherwise the row is a
						// contact, and its numbers are looked up by contact id.
						if (PushUtil.isXiaomiPush()) {
							phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						} else {
							// 取得联系人ID
							String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

							// 取得电话号码
							Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
							// If the contact has several numbers, the loop keeps the last one; the
							// phone cursor is closed in finally even when reading fails.
							try {
								while (phone.moveToNext()) {
									phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								}
							} finally {
								phone.close();
							}
						}
						// Dashes and spaces are removed, e.g. "12-34 56" becomes "123456".
						edtInput.setText(phoneNum.replace("-", "").replace(" ", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case Activity.RESULT_CANCELED:
			break;
		}
	}

	private void selectePhone() {

		// Opens the contact picker; its answer comes back to onActivityResult with request code 0.
		Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
		if (PushUtil.isXiaomiPush()) {
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		}
		startActivityForResult(intent, 0);
	}

	private void save() {

		if (isbackUpPhone) {
			// 保存成功后将userInfo保存起来
			final UserInfo user = AppUtil.copyUserInfo(UserStatusManager.getUserInfo());
			user.setBackupPhone(edtInput.getText().toString());
			NetUser.saveUserInfo(UserStatusManager.getToken(), user, new Action2<Integer, String>() {

				@Override
				public void run(Integer netState, String errorMsg) {
					hideWaiting();
					// A netState of 0 means success: the copy is stored, a toast is shown and the
					// number is returned; any other state only shows the server's message and
					// keeps the screen open.
					if (netState == 0) {
						UserStatusManager.setUserInfo(user);
						ToastUtil2.show(EditPhone.this, "保存成功");
						Intent intent = new Intent();
						intent.putExtra("phone", edtInput.getText().toString());
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						ToastUtil2.show(EditPhone.this, errorMsg);
					}
				}
			});
		} else {
			// Without the backup flag nothing is saved here; the caller receives the text as
			// typed.
			Intent intent = new Intent();
			intent.putExtra("phone", edtInput.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
