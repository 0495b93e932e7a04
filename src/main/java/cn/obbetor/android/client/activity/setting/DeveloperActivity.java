/*
 * Developer debug page whose rows open server settings, share one of several log files, or clear
 * the log directory. A checkbox reveals latitude and longitude inputs, which a confirm button
 * checks. Every row and the button go through the single onClick switch on view id. Each shared
 * log file lives in LogFiles.LOG_DIR and is named after a class's simple name, for example
 * ApiClient.txt for the network log.
 */
package cn.obbetor.android.client.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.receiver.EDJReceiver;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CrashHandler;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.common.log.LogFiles;

import java.io.File;

/**
 * 开发人员调试选项.
 */

public class DeveloperActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the latitude and longitude inputs and is shown or hidden by the position checkbox.
     */
    private LinearLayout positionLayout;
    private EditText latitudeInput;
    private EditText longitudeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_developer_options);
        setTopTopic(getString(R.string.setting_developer_options));
        setBtnText("", "");
        setLeftBtnBak(R.drawable.btn_title_back);

        ((RelativeLayout) findViewById(R.id.rl_setting_server)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_setting_push)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_setting_network)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_setting_crash)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_setting_location)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_setting_clear_log)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_setting_pos)).setOnClickListener(this);
        positionLayout = (LinearLayout) findViewById(R.id.ll_position);
        latitudeInput = ((EditText) findViewById(R.id.edt_latitude));
        longitudeInput = ((EditText) findViewById(R.id.edt_longitude));
        ((CheckBox) findViewById(R.id.check_setting_position)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the coordinate inputs; unchecking takes them out of the
                // layout with GONE.
                if (isChecked) {
                    positionLayout.setVisibility(View.VISIBLE);
                } else {
                    positionLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes with the page's own exit animation before the key event is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick,
                    R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.rl_setting_server:
                openServerSettings();
                break;
            case R.id.rl_setting_push:
                sharePushLog();
                break;
            case R.id.rl_setting_network:
                shareNetworkLog();
                break;
            case R.id.rl_setting_crash:
                shareCrashLog();
                break;
            case R.id.rl_setting_location:
                shareLocationLog();
                break;

            case R.id.rl_setting_clear_log:
                clearLogcat();
                break;

            case R.id.btn_setting_pos:
                onPositionConfirm();
                break;
        }
    }

    private void onPositionConfirm() {
        // Both fields must be non-empty and parse as doubles of at least 0.001. For example,
        // "39.9" and "116.4" pass without a message, while "-33.8" or "abc" shows the
        // invalid-position message.
        String latitudeStr = latitudeInput.getText().toString();
        String longitudeStr = longitudeInput.getText().toString();

        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr)) {
            ToastUtil.showMessage(R.string.setting_input_customer_position);
        } else {
            try {
                double latitude = Double.parseDouble(latitudeStr);
                double longitude = Double.parseDouble(longitudeStr);

                if (latitude < 0.001 || longitude < 0.001) {
                    ToastUtil.showMessage(R.string.setting_input_available_customer_position);
                }

            } catch (Exception e) {
                // A NumberFormatException from parseDouble lands here and shows the same message
                // as an out-of-range value.
                ToastUtil.showMessage(R.string.setting_input_available_customer_position);
            }
        }
    }

    private void clearLogcat() {
        // Deletes the whole LOG_DIR, so every file the share rows point at is removed.
        FileUtils2.deleteFile(new File(LogFiles.LOG_DIR));
        ToastUtil2.show(this, getString(R.string.setting_delete_logcat_success));
    }

    private void shareLocationLog() {
        // The location log is the file named after EDJApp, that is LOG_DIR/EDJApp.txt.
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + EDJApp.class.getSimpleName() + ".txt");
    }

    private void shareCrashLog() {
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + CrashHandler.class.getSimpleName() + ".txt");
    }

    private void shareNetworkLog() {
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + ApiClient.class.getSimpleName() + ".txt");
    }

    private void sharePushLog() {
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + EDJReceiver.class.getSimpleName() + ".txt");
    }

    private void openServerSettings() {
        Intent intent = new Intent(this, SettingsServerActivity.class);
        startActivity(intent);
        // This page closes after opening server settings, so backing out of them skips it.
        finish();
    }

}
