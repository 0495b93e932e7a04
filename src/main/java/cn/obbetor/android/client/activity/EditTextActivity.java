/*
 * A general text-editing screen that returns the entered text under "text". The caller chooses
 * either a single-line clearable box or a multi-line box, and whether back returns the text. With
 * backIsOK the save button is hidden and back delivers RESULT_OK with the text; otherwise back
 * cancels, and only the save button returns it.
 */
package cn.obbetor.android.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.view.CanClearEditText;

/**
 * Name:编辑文本类
 * 
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtInput;
    private CanClearEditText edtInputSingleLine;
    /**
     * Chooses which of the two inputs is shown and read; checkIntent defaults it to true when the
     * extra is absent.
     */
    private boolean isSingleLine = false;
    private boolean backIsOK = false;// 返回是否执行
    /**
     * Both launch variants put the same extras; the fragment variant delivers the result to the
     * fragment.
     */
    public static void startEditText(Activity activity, String title, String hint, String defaultText, boolean singleLine, boolean backIsOK, int reqCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", defaultText);
        intent.putExtra("singleLine", singleLine);
        intent.putExtra("backIsOK", backIsOK);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void startEditText(Fragment activity, String title, String hint, String defaultText, boolean singleLine, boolean backIsOK, int reqCode) {
        Intent intent = new Intent(activity.getActivity(), EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", defaultText);
        intent.putExtra("singleLine", singleLine);
        intent.putExtra("backIsOK", backIsOK);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edit_text);
        setBtnText("", "保存");
        btnRight.setOnClickListener(this);
        initView();
        checkIntent(getIntent());
    }

    private void initView() {
        edtInput = (EditText) findViewById(R.id.edt_input);
        edtInputSingleLine = (CanClearEditText) findViewById(R.id.edt_input_single_line);
        // The watcher removes every newline from the multi-line box, so typed or pasted line
        // breaks do not stay in the text.
        edtInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void afterTextChanged(final Editable s) {
                // Walks from the end so that deleting a character does not shift positions not yet
                // checked, and the i <= s.length() test guards against text that has shrunk. E.g.
                // "a\nb": i=3 sees "b", then i=2 sees "\n" and removes it, leaving "ab".
                for (int i = s.length(); i > 0; i--) {
                    if (i <= s.length() && s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });

    }

    private void checkIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String hint = intent.getStringExtra("hint");
        String defaultText = intent.getStringExtra("default");
        isSingleLine = intent.getBooleanExtra("singleLine", true);
        backIsOK = intent.getBooleanExtra("backIsOK", false); //返回是否执行
        if (isSingleLine) {
            edtInputSingleLine.setVisibility(View.VISIBLE);
            edtInput.setVisibility(View.GONE);
            AppUtil.showSoftInput(this, edtInputSingleLine.getEditText());
        } else {
            edtInputSingleLine.setVisibility(View.GONE);
            edtInput.setVisibility(View.VISIBLE);
            AppUtil.showSoftInput(this, edtInput);
        }

        // With backIsOK the back key takes the place of the save button as the way to return text.
        btnRight.setVisibility(backIsOK ? View.GONE : View.VISIBLE);
        // The default text goes into both boxes, with the cursor at the end, so it is present
        // whichever box is shown.
        if (!TextUtils.isEmpty(defaultText)) {
            edtInput.setText(defaultText);
            edtInput.setSelection(defaultText.length());
            edtInputSingleLine.setText(defaultText);
            edtInputSingleLine.getEditText().setSelection(defaultText.length());
        }
        setTopTopic(title);
        edtInput.setHint(hint);
        edtInputSingleLine.setHint(hint);
    }

    @Override
    public void onClick(final View view) {
        AppUtil.hideSoftInput(this);
        if (view.equals(btnRight)) {
            save();
        }
    }
    
    
    @Override
    public void onBackPressed() {
    	 // Returns the text of whichever box is in use; it is read before super.onBackPressed
    	 // finishes the activity.
    	 if (backIsOK) {
             Intent intent = new Intent();
             intent.putExtra("text", isSingleLine?edtInputSingleLine.getText():edtInput.getText().toString());
             setResult(Activity.RESULT_OK, intent);
         }else{
        	 setResult(Activity.RESULT_CANCELED);
         }
    	super.onBackPressed();
    }

    /**
     * Same payload as the back path with backIsOK, but reached from the save button.
     */
    private void save() {
        Intent intent = new Intent();
        intent.putExtra("text", isSingleLine?edtInputSingleLine.getText():edtInput.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
