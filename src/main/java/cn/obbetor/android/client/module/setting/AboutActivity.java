package cn.obbetor.android.client.module.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.component.service.UpgradeService;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.beans.UpgradeInfo;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "update";

    private TextView versionText;

    /**
     * Written in the upgrade callback before the message is sent, so showUpdateDialog reads the
     * result of the latest check.
     */
    private UpgradeInfo upgradeInfo;

    private long lastIconClickTime = 0;

    private int iconClickCount = 0;

    int copyrightClickCount = 0;


    /**
     * When data is null, reading data.upgrade throws, and the catch turns that into message 112,
     * the same as no update.
     */
    private void checkForUpdate() {
        UpgradeManager.requestUpgradeInfo(new ListenerUtil.ResultCallback<UpgradeInfo>() {
            @Override
            public void onResult(UpgradeInfo data) {
                Message msg = handler.obtainMessage();
                try {
                    if (data.upgrade) {
                        msg.what = 113;
                    } else {
                        msg.what = 112;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 112;
                }
                upgradeInfo = data;

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * A tap counts toward the total only if it comes within 3000 ms of the previous tap; a longer
     * gap restarts the count at 1. Ten taps 500 ms apart open the debug list on the tenth, and the
     * count then returns to 0.
     */
    private void onIconClick() {
        long time = System.currentTimeMillis();
        if (time - lastIconClickTime < 3000) {
            iconClickCount++;
        } else {
            iconClickCount = 1;
        }
        if (iconClickCount == 10) {
            startActivity(new Intent(this, DebugListActivity.class));
            iconClickCount = 0;
        }
        // Updated on every tap, so the 3-second window is between consecutive taps, not the whole
        // sequence.
        lastIconClickTime = System.currentTimeMillis();
    }

    /**
     * The count has no time limit and lasts for the activity's lifetime. After two taps the toast
     * reports 3 taps left, and the fifth tap opens the page and resets the count.
     */
    private void onCopyrightClick() {
        copyrightClickCount++;
        if (copyrightClickCount >= 5) {
            ToastUtil.showMessage("即将打开Api统计页面");
            AppGlobals.jumper.jumpToApiStatistics().startActivity(this);
            copyrightClickCount = 0;
        } else {
            ToastUtil.showMessage("再点击 " + (5 - copyrightClickCount) + "次 即可打开Api统计页面");
        }
    }

    /**
     * The left button (not now) only dismisses the dialog; the right button also starts the
     * download service.
     */
    private void showUpdateDialog() {
        Dialog dialog = DialogUtils.showStringRangeDialog(this,
                getResources().getString(R.string.new_app_found_message), upgradeInfo.desc, R.string.not_update_now,
                R.string.common_download, new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            Logger.d(TAG, "UPGRADE, download url:" + upgradeInfo.downloadUrl);
                            Intent downloadIntent = new Intent(getApplicationContext(), UpgradeService.class);
                            downloadIntent.setAction("cn.obbetor.android.UpgradeManager.ACTION_SHOW_DOWNLOAD");
                            downloadIntent.putExtra("newVersion", upgradeInfo.newVersion);
                            downloadIntent.putExtra("downloadUrl", upgradeInfo.downloadUrl);
                            startService(downloadIntent);
                        }

                    }
                });
        if (dialog instanceof ConfirmDialog) {
            ((ConfirmDialog) dialog).setMessageGravity(Gravity.LEFT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_checkversion:
                EventTracker.track(TAG);
                // The waiting indicator shown here is removed by releaseBaseViews when
                // handleMessage2 receives the result.
                showWaitingWithMessage(getString(R.string.checkversion_waiting));
                checkForUpdate();
                break;
            case R.id.about_icon:
                onIconClick();
                break;
            case R.id.tv_certificate:
                EDJBaseWebViewActivity.start(this, UrlConfig.getCompanyCertificateUrl(), true, true);
                break;
            case R.id.copyright:
                onCopyrightClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_about);

        setTitleText(getString(R.string.about_obbetor));
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);

        versionText = (TextView) findViewById(R.id.about_version);
        String currentVersion = UpgradeManager.getVersionName();
        versionText.setText(currentVersion);
        findViewById(R.id.tv_certificate).setOnClickListener(this);
        findViewById(R.id.layout_checkversion).setOnClickListener(this);
        findViewById(R.id.about_icon).setOnClickListener(this);
        findViewById(R.id.copyright).setOnClickListener(this);
    }

    /**
     * Handles codes 112 and 113 from checkForUpdate; every message first clears the waiting views.
     */
    @Override
    protected void handleMessage2(Message msg) {
        releaseBaseViews();

        switch (msg.what) {
            case 112: {
                ToastUtil.showMessage(R.string.no_new_app);
                break;
            }

            case 113: {
                showUpdateDialog();
                // Once an update is known, the version label shows the new-version text instead of
                // the version name.
                versionText.setText(R.string.setting_new_version);
                break;
            }

            default:
                break;
        }
    }
}
