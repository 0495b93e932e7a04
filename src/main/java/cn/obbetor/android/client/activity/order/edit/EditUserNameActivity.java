/*
 * Edits the user's form of address and sex, and returns them as the "name" and "sex" extras with
 * RESULT_OK. Fields annotated with @ViewMapping are bound through ViewMapUtil.map(this) in
 * onCreate; loadIntent relies on nameInput and sexGroup, so it runs after that. Sex is stored as 1
 * for the man radio button and 2 for anything else, and updateSexRadio mirrors the stored value
 * back onto the radio group. Save validates the name, and back returns RESULT_CANCELED.
 */
package cn.obbetor.android.client.activity.order.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.utils.NameValidator;

@ViewMapping(R.layout.activity_edit_user_name)
public class EditUserNameActivity extends BaseActivity implements OnClickListener {

    @ViewMapping(R.id.edt_input)
    private EditText nameInput;

    @ViewMapping(R.id.radiogroup_sex)
    private RadioGroup sexGroup;

    private String userName;
    /**
     * Defaults to 1 when the caller passes no "sex" extra; a value other than 1 selects the woman
     * button.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(ViewMapUtil.map(this));
        setBtnText("", "保存");
        btnRight.setOnClickListener(this);
        setLeftBtnBak(R.drawable.btn_title_back);
        loadIntent(getIntent());
        setTopTopic("您的称谓");
    }

    private void loadIntent(Intent intent) {
        userName = intent.getStringExtra("name");
        sex = intent.getIntExtra("sex", 1);
        if (!TextUtils.isEmpty(userName)) {
            nameInput.setText(userName);
            // Puts the caret at the end of the prefilled name.
            nameInput.setSelection(userName.length());
        }
        AppUtil.showSoftInput(EditUserNameActivity.this, nameInput);
        updateSexRadio();
    }

    @Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(this);
        if (v.equals(btnRight)) {
            userName = nameInput.getText().toString();
            // The name must pass NameValidator and be 1 to 10 characters long. Example: an
            // 11-character name shows the toast and returns, so the screen stays open with its
            // selections unchanged.
            if (NameValidator.isValid(userName) && userName.length() <= 10 && userName.length() >= 1) {
                int id = sexGroup.getCheckedRadioButtonId();
                if (id == R.id.radio_sex_man) {
                    sex = 1;
                } else {
                    // Every selection other than the man button, including no selection, maps to
                    // 2.
                    sex = 2;
                }
                Intent intent = new Intent();
                intent.putExtra("name", userName);
                intent.putExtra("sex", sex);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showMessage(R.string.name_is_over_10);
                return;
            }
        }
        updateSexRadio();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void updateSexRadio() {
        // Only 1 selects the man button, so any other stored value shows as woman.
        if (sex == 1) {
            sexGroup.check(R.id.radio_sex_man);
        } else {
            sexGroup.check(R.id.radio_sex_woman);
        }
    }
}
