/*
 * A reusable text editor that returns the entered text to the caller as the "text" extra.
 * loadIntent shows either the single-line CanClearEditText or the multi-line EditText, depending
 * on the "singleLine" extra, and it fills both with the default so that whichever is visible shows
 * it. When "backIsOK" is set, the save button is hidden and leaving through the left button or
 * back returns the current text with RESULT_OK; otherwise leaving returns RESULT_CANCELED, and
 * only save returns text. There are two startForResult overloads, so that either an activity or a
 * support fragment receives the result.
 */
package cn.obbetor.android.client.activity.order.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.view.CanClearEditText;

public class EditTextActivity extends BaseActivity implements OnClickListener {

    private EditText multiLineInput;
    private CanClearEditText singleLineInput;
    /**
     * The field starts false, but loadIntent replaces it and defaults to true when the extra is
     * missing.
     */
    private boolean singleLine = false;
    /**
     * Decides whether leaving through the left button or back counts as a confirmed edit.
     */
    private boolean backIsOk = false;

    public static void startForResult(Activity activity, String titleString, String hintString, String defaultString, boolean isSingleLine, boolean newBackIsOk,
            int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", titleString);
        intent.putExtra("hint", hintString);
        intent.putExtra("default", defaultString);
        intent.putExtra("singleLine", isSingleLine);
        intent.putExtra("backIsOK", newBackIsOk);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment sends the result to the fragment's onActivityResult instead of
     * to its host activity.
     */
    public static void startForResult(android.support.v4.app.Fragment fragment, String titleString, String hintString, String defaultString, boolean isSingleLine,
            boolean newBackIsOk, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditTextActivity.class);
        intent.putExtra("title", titleString);
        intent.putExtra("hint", hintString);
        intent.putExtra("default", defaultString);
        intent.putExtra("singleLine", isSingleLine);
        intent.putExtra("backIsOK", newBackIsOk);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edit_text);
        setBtnText("", "保存");
        btnRight.setOnClickListener(this);
        initViews();
        setLeftBtnBak(R.drawable.btn_title_back);
        // The left button goes through onClick, so it runs finishWithResult and returns the same
        // result as back.
        btnLeft.setOnClickListener(this);
        loadIntent(getIntent());
    }

    private void initViews() {
        multiLineInput = (EditText) findViewById(R.id.edt_input);
        singleLineInput = (CanClearEditText) findViewById(R.id.edt_input_single_line);
        // Unlike the phone editor, any characters are allowed here.
        singleLineInput.setIsOnlyNumber(false);
        multiLineInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 去掉输入中的换行符
                int length = editable.length();
                // Scans from the end toward the start and deletes each newline. Example: "ab\nc"
                // (length 4) keeps 'c', deletes the '\n' at index 2 to give "abc", clamps length
                // to min(3, 4) = 3, then decrements and checks 'b' and 'a'.
                while (length > 0) {
                    String str = editable.subSequence(length - 1, length).toString();
                    if (str.equals("\n")) {
                        editable.replace(length - 1, length, "");
                        // Replacing text inside afterTextChanged may re-enter this watcher and
                        // delete further newlines, so the index is clamped to stay within the
                        // shortened text.
                        length = Math.min(length, editable.length() + 1);
                    }
                    length--;
                }
            }
        });
    }

    private void loadIntent(Intent intent) {
        String titleString = intent.getStringExtra("title");
        String hintString = intent.getStringExtra("hint");
        String defaultString = intent.getStringExtra("default");
        // Single-line mode is the default when the caller gives no flag.
        singleLine = intent.getBooleanExtra("singleLine", true);
        backIsOk = intent.getBooleanExtra("backIsOK", false);

        if (singleLine) {
            singleLineInput.setVisibility(View.VISIBLE);
            multiLineInput.setVisibility(View.GONE);

            AppUtil.showSoftInput(EditTextActivity.this, singleLineInput.getEditText());
        } else {
            singleLineInput.setVisibility(View.GONE);
            multiLineInput.setVisibility(View.VISIBLE);

            AppUtil.showSoftInput(EditTextActivity.this, multiLineInput);
        }
        // When leaving already returns the text, a separate save button would be redundant, so it
        // is hidden.
        btnRight.setVisibility(backIsOk ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(defaultString)) {
            multiLineInput.setText(defaultString);
            multiLineInput.setSelection(multiLineInput.getText().toString().length());
            singleLineInput.setText(defaultString);
            singleLineInput.getEditText().setSelection(defaultString.length());
        }

        setTopTopic(titleString);
        multiLineInput.setHint(hintString);
        singleLineInput.setHint(hintString);

    }

    @Override
    public void onClick(View v) {
        // The left button skips the hideSoftInput call below because finishWithResult hides the
        // keyboard itself.
        if (v.equals(btnLeft)) {
            finishWithResult();
        } else {
            AppUtil.hideSoftInput(this);
            if (v.equals(btnRight)) {
                returnText();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling closes the screen.
        finishWithResult();
        super.onBackPressed();
    }

    private void returnText() {

        Intent intent = new Intent();
        // The text is read from whichever input is visible in the current mode.
        intent.putExtra("text", singleLine ? singleLineInput.getText() : multiLineInput.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void finishWithResult() {
        AppUtil.hideSoftInput(this);
        // With backIsOk, leaving counts as a save; otherwise the caller sees a cancel and receives
        // no text.
        if (backIsOk) {
            Intent intent = new Intent();
            intent.putExtra("text", singleLine ? singleLineInput.getText() : multiLineInput.getText().toString());
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
