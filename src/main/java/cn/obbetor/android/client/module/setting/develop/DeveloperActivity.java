/*
 * Developer options screen: clicking a row opens another debug screen, shares or deletes log files
 * under LogFiles.LOG_DIR, or saves or clears a simulated customer position, and four checkboxes
 * are persisted in shared preferences. onCreate maps the views and registers this activity as the
 * click listener for every row. It then attaches the checkbox listeners and restores the stored
 * values. onClick dispatches by view id to the private helpers below. The simulated position
 * reaches the rest of the app through AppGlobals.priceApi and AppGlobals.debugAddressStorage, and
 * the location flag lives under key_debug_location in AppGlobals.debugPrefs.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.component.service.GetuiService;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CrashHandler;
import cn.obbetor.android.client.util.FileUtils2;
import sdk.location.common.core.util.LocationUtil;

import java.io.File;

/**
 * The annotated view fields are only used after applyMapView() in onCreate, which runs right after
 * super.onCreate.
 */
@ViewMapping(R.layout.activity_developer_options)
public class DeveloperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Panel holding the latitude and longitude inputs; the location checkbox listener shows or
     * hides it.
     */
    @ViewMapping(R.id.ll_position)
    private LinearLayout llPosition;
    @ViewMapping(R.id.edt_latitude)
    private EditText edtLatitude;
    @ViewMapping(R.id.edt_longitude)
    private EditText edtLongitude;
    /**
     * Turns the simulated position on or off; its state is stored under key_debug_location in
     * debugPrefs with commit().
     */
    @ViewMapping(R.id.check_setting_position)
    private CheckBox checkSettingPos;

    @ViewMapping(R.id.check_config)
    private CheckBox mConfigCheckBox;
    @ViewMapping(R.id.check_submit_param)
    private CheckBox mSubmitCheckBox;
    
    /**
     * Unlike the other boxes, this one gets its stored value before its listener is attached.
     */
    @ViewMapping(R.id.check_strictmode)
    private CheckBox mStrictModeCheckBox;

    /** 清除模拟定位 */
    private void clearPosition() {
        // Empties both inputs and removes the stored debug address, so the next onCreate shows the
        // default pair if the storage then returns null; an exception is only printed, and the
        // fields stay cleared.
        try {
            edtLatitude.setText("");
            edtLongitude.setText("");
            AppGlobals.debugAddressStorage.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除所有日志 */
    private void deleteLogcat() {
        // Removes the whole directory that the share actions below read from; the toast does not
        // depend on any result of the delete.
        FileUtils2.deleteFile(new File(LogFiles.LOG_DIR));
        ToastUtil.showMessage(getString(R.string.setting_delete_logcat_success));
    }

    /** 保存模拟的定位信息 */
    private void saveSimulatedPosition() {
        String strLatitude = edtLatitude.getText().toString().trim();
        String strLongitude = edtLongitude.getText().toString().trim();
        // trim() makes whitespace-only input count as empty, so a lone space in either field stops
        // here with the input prompt.
        if (TextUtils.isEmpty(strLatitude) || TextUtils.isEmpty(strLongitude)) {
            ToastUtil.showMessage(R.string.setting_input_customer_position);
        } else {
            try {
                // parseDouble throws NumberFormatException for text such as "abc"; the catch below
                // turns that into the same prompt as empty input.
                double latitude = Double.parseDouble(strLatitude);
                double longitude = Double.parseDouble(strLongitude);

                // Only a position that priceApi accepts is saved; on success the home activity is
                // started and this screen finished, otherwise a different prompt is shown and
                // nothing is stored.
                if (AppGlobals.priceApi.isPositionAvailable(latitude, longitude)) {
                    AppGlobals.priceApi.savePosition(latitude, longitude);
                    ToastUtil.showMessage("保存模拟定位成功");
                    EDJApp.startHomeActivity(this);
                    finish();
                } else {
                    ToastUtil.showMessage(R.string.setting_input_available_customer_position);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showMessage(R.string.setting_input_customer_position);
            }
        }
    }

    private void openApiLog() {
        // Like openServerSettings, this closes the developer screen after launching; the three
        // test screens opened in onClick leave it open.
        AppGlobals.jumper.jumpToApiStatistics().startActivity(this);
        finish();
    }

    /** 显示设置服务器 */
    private void openServerSettings() {
        AppGlobals.jumper.jumpToSettingsServer().startActivity(this);
        finish();
    }

    private void shareCrashLog() {
        // The file name is the simple class name plus .txt, e.g. LOG_DIR/CrashHandler.txt, so
        // renaming CrashHandler changes the path shared here.
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + CrashHandler.class.getSimpleName() + ".txt");
    }

    private void shareLocationLog() {
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + LocationUtil.class.getSimpleName() + ".txt");
    }

    private void shareNetworkLog() {
        // Unlike its neighbours, this file name is a literal rather than derived from a class
        // name.
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/Network.txt");
    }

    private void sharePushLog() {
        AppUtil.shareFile(this, LogFiles.LOG_DIR + "/" + GetuiService.class.getSimpleName() + ".txt");
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id registered in onCreate; a click from any other view falls
        // through and does nothing.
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
                deleteLogcat();
                break;
            case R.id.rl_setting_git_commit_id:
                ToastUtil.showMessage(getGitCommitId());
                break;
            case R.id.btn_setting_pos:
                saveSimulatedPosition();
                break;
            case R.id.btn_clear_pos:
                clearPosition();
                break;
            case R.id.rl_setting_api_log:
                openApiLog();
                break;
            case R.id.rl_jike_ad:
            	AppGlobals.jumper.jumpToJikeAdTest().startActivity(this);
            	break;
            case R.id.rl_sdk_info:
            	AppGlobals.jumper.jumpToSdkInfo().startActivity(this);
            	break;
            case R.id.rl_sync:
            	AppGlobals.jumper.jumpToSyncDemo().startActivity(this);
            	break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes with a custom exit animation; overridePendingTransition must come right
        // after finish() to apply to this exit, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();

        setTitleText(getString(R.string.setting_developer_options));
        // Clears both title-bar texts; only the left button gets a background.
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);

        findViewById(R.id.rl_setting_server).setOnClickListener(this);
        findViewById(R.id.rl_setting_push).setOnClickListener(this);
        findViewById(R.id.rl_setting_network).setOnClickListener(this);
        findViewById(R.id.rl_setting_crash).setOnClickListener(this);
        findViewById(R.id.rl_setting_location).setOnClickListener(this); // 位置信息服务
        findViewById(R.id.rl_setting_clear_log).setOnClickListener(this);
        findViewById(R.id.rl_setting_git_commit_id).setOnClickListener(this);
        findViewById(R.id.btn_setting_pos).setOnClickListener(this);
        findViewById(R.id.btn_clear_pos).setOnClickListener(this);
        findViewById(R.id.rl_setting_api_log).setOnClickListener(this);
        
        findViewById(R.id.rl_jike_ad).setOnClickListener(this);
        findViewById(R.id.rl_sdk_info).setOnClickListener(this);
        findViewById(R.id.rl_sync).setOnClickListener(this);

        // Attached before the stored value is applied below; CompoundButton only notifies on a
        // real change, so restoring a stored true runs this, shows the panel and writes the same
        // value back.
        checkSettingPos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llPosition.setVisibility(View.VISIBLE);
                } else {
                    llPosition.setVisibility(View.GONE);
                }

                // commit() writes synchronously, whereas the appPrefs listeners below use apply(),
                // which writes in the background.
                AppGlobals.debugPrefs.edit().putBoolean("key_debug_location", isChecked).commit();
            }
        });
        
        mConfigCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                AppGlobals.appPrefs.edit().putBoolean("check_config", isChecked).apply();
			}
		});
        
        mSubmitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                AppGlobals.appPrefs.edit().putBoolean("check_submit_param", isChecked).apply();
			}
		});
        
        // Applied before the listener is set, so restoring this box never writes back to appPrefs.
        boolean check_strict = AppGlobals.appPrefs.getBoolean("check_strict_mode", false);
        mStrictModeCheckBox.setChecked(check_strict);
        mStrictModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                AppGlobals.appPrefs.edit().putBoolean("check_strict_mode", isChecked).apply();
			}
		});

        // These boxes already have listeners; with false stored and the box already unchecked no
        // listener runs, and llPosition keeps its layout visibility.
        boolean isOpenSettingPosition = AppGlobals.debugPrefs.getBoolean("key_debug_location", false);
        checkSettingPos.setChecked(isOpenSettingPosition);
        
        boolean isConfig = AppGlobals.appPrefs.getBoolean("check_config", false);
        mConfigCheckBox .setChecked(isConfig);
        
        boolean isSubmitParam = AppGlobals.appPrefs.getBoolean("check_submit_param", false);
        mSubmitCheckBox.setChecked(isSubmitParam);

        // A stored debug address fills the fields; otherwise a fixed default pair is shown, which
        // is not saved until the save button is pressed.
        AddressInfo2 address = AppGlobals.debugAddressStorage.get();
        if (address != null) {
            edtLatitude.setText(String.valueOf(address.latitude));
            edtLongitude.setText(String.valueOf(address.longitude));

        } else {
            edtLatitude.setText(String.valueOf(39.710369));
            edtLongitude.setText(String.valueOf(115.565237));
        }
    }

    /**
     * Returns a fixed string that is not computed at runtime.
     */
    private String getGitCommitId() {
        return "0f5eae37d";
    }

}
