/*
 * Collects a feedback message and submits it through NetFeedback; the screen closes on success and
 * stays open with the server's message on failure.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.network.NetFeedback;
import cn.obbetor.android.client.util.actions.Action2;

/**
 * 意见反馈界面<br>
 *
 */
public class FeedBack extends BaseActivity implements View.OnClickListener {

    private EditText edt_suggestion;
    // 提交的suggestion等于输入框的text
    private String suggestion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_feedback);

        setTopTopic(getString(R.string.feedback));
        setBtnText("", "提交");
        // The right header button is the submit button; onClick matches it by the view id
        // R.id.btnRight.
        btnRight.setOnClickListener(this);
        edt_suggestion = (EditText) findViewById(R.id.edt_suggestion);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // 获取edt中的text内容
                suggestion = edt_suggestion.getText().toString().trim();

                // Text that is empty after trimming, spaces only included, is refused with a
                // toast, and nothing is sent.
                if (TextUtils.isEmpty(suggestion)) {
                    Toast.makeText(this, R.string.submit_none, Toast.LENGTH_SHORT).show();

                } else {

                    NetFeedback.submitNew(suggestion, new Action2<Integer, String>() {

                        @Override
                        public void run(Integer status, String msg) {
                            // A status of 0 means success, and only then is finish() called; any
                            // other status shows msg. Both toasts use the application context.
                            if (status == 0) {
                                ToastUtil2.show(getApplicationContext(),
                                        getString(R.string.submit_success));
                                finish();
                            } else {
                                ToastUtil2.show(getApplicationContext(), msg);
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }
}
