/*
 * Lets the user type free-text feedback and submit it from the title bar's right button. A
 * TextWatcher dims the button colour while the field is empty and brightens it once it holds text.
 * Submitting trims the text, rejects an empty result, sends the rest through FeedbackApi and
 * closes the screen on success. After each reply, whatever its code, an offline-log upload service
 * may be started.
 */
package cn.obbetor.android.client.activity.feedback;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.data.api.FeedbackApi;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.service.EDJUploadService;

public class FeedBackActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private String content = "";
	private EditText inputEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_feedback);
		setTopTopic(getString(R.string.create_feedback));
		
		setBtnText("","提交");
		btnRight.setOnClickListener(this);
		// Starts dimmed because the field is empty when the screen opens. The watcher takes over
		// from the first edit.
		ColorStateList colorStateList=getBaseContext().getResources().getColorStateList(R.color.color_09a6ed_0_3);
        btnRight.setTextColor(colorStateList);
		setLeftBtnBak(R.drawable.btn_title_back);
		inputEdit=(EditText) findViewById(R.id.edt_suggestion);	
		initTextListener();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
		    // isFastClick screens out repeated taps, so a quick double tap does not send the same
		    // feedback twice.
		    if (!AppUtil.isFastClick()) {
		        // Trimmed here, but the watcher checks untrimmed text. So text of only spaces
		        // brightens the button, yet it is still rejected below with the submit_none toast.
		        content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, R.string.submit_none, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                
                FeedbackApi.submitFeedback(content, new ResultCallback2<Integer, String>() {
                    
                    @Override
                    public void onResult(Integer code, String msg) {
                        if (code == 0) {
                            // The field is cleared only once the server took the text, so on
                            // failure it stays for another try. Clearing also dims the button again.
                            inputEdit.setText("");
                            ToastUtil2.show(getApplicationContext(), getString(R.string.submit_success));
                            finish();
                        } else {
                            ToastUtil2.show(getApplicationContext(), msg);
                        }
                        
                        // Runs after success and after failure alike. When crash-log upload is
                        // enabled, it starts EDJUploadService with the offline-log action, even
                        // though the activity may already be finishing.
                        if (AppUtil.isCrashLogUploadEnabled()) {
                            Intent intentService = new Intent(FeedBackActivity.this, EDJUploadService.class);
                            intentService.setAction("cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG");
                            startService(intentService);
                        }
                    }
                });
            }
			break;

		default:
			break;
		}
		
	}
	
	private void initTextListener() {
		
		inputEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the colour changes: the button stays clickable either way, and onClick does
				// the real empty check.
				if (TextUtils.isEmpty(s.toString())) {
				ColorStateList colorStateList=getBaseContext().getResources().getColorStateList(R.color.color_09a6ed_0_3);
				btnRight.setTextColor(colorStateList);
				}else {
					ColorStateList colorStateList=getBaseContext().getResources().getColorStateList(R.color.color_09a6ed);
					btnRight.setTextColor(colorStateList);
				}
			}
			
		});
		
	}

}
