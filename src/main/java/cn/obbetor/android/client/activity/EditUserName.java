/*
 * Edits the user's name and sex, which are passed in and returned as the "name" and "sex" extras,
 * with RESULT_OK on save; back returns RESULT_CANCELED. The sex buttons change only the local sex
 * field, and initViewByData repaints both buttons to show it.
 */
package cn.obbetor.android.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.view.EDJButtonWithIcon;

public class EditUserName extends BaseActivity implements View.OnClickListener {
	private CanClearEditText edtInput;
	private EDJButtonWithIcon btnMale, btnFemale;
	/**
	 * 1 for male and 2 for female; defaults to 1 when the extra is missing.
	 */
	private int sex;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_edit_user_name_old);
		setBtnText("", "保存");
		btnRight.setOnClickListener(this);
		initView();
		checkIntent(getIntent());
        setTopTopic("您的称谓");
	}

	private void checkIntent(Intent intent) {
		name = intent.getStringExtra("name");
		sex = intent.getIntExtra("sex", 1);
		if (!TextUtils.isEmpty(name)) {
			edtInput.setText(name);
			edtInput.getEditText().setSelection(name.length());
		}
		AppUtil.showSoftInput(this, edtInput.getEditText());
		initViewByData();
	}

	private void initView() {
		edtInput = (CanClearEditText) findViewById(R.id.edt_input);
		btnMale = (EDJButtonWithIcon) findViewById(R.id.btn_male);
		btnFemale = (EDJButtonWithIcon) findViewById(R.id.btn_female);
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every click, save included, ends with a repaint of the sex buttons; the keyboard is
		// hidden first.
		AppUtil.hideSoftInput(this);
		if (view.equals(btnRight)) {
			save();
		} else if (view.equals(btnMale)) {
			sex = 1;
		} else if (view.equals(btnFemale)) {
			sex = 2;
		}
		initViewByData();
	}

	@Override
	public void onBackPressed() {

		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	private void initViewByData() {
		// Any value other than 1 is drawn as female, e.g. 2 or an unexpected 0.
		if (sex == 1) {
			btnFemale.setBackgroundWithResrouce(R.drawable.button_white);
			btnMale.setBackgroundWithResrouce(R.drawable.button_blue);
			btnFemale.setTextColor(getResources().getColor(R.color.c333));
			btnMale.setTextColor(getResources().getColor(R.color.white));
			btnFemale.setIconResource(R.drawable.icon_sex_female);
			btnMale.setIconResource(R.drawable.icon_sex_male_white);
		} else {
			btnFemale.setBackgroundWithResrouce(R.drawable.button_pink);
			btnMale.setBackgroundWithResrouce(R.drawable.button_white);
			btnFemale.setTextColor(getResources().getColor(R.color.white));
			btnMale.setTextColor(getResources().getColor(R.color.c333));
			btnFemale.setIconResource(R.drawable.icon_sex_female_white);
			btnMale.setIconResource(R.drawable.icon_sex_male);
		}
	}

	private void save() {
		Intent intent = new Intent();
		// The name is returned as typed, even when empty.
		intent.putExtra("name", edtInput.getText().toString());
		intent.putExtra("sex", sex);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
