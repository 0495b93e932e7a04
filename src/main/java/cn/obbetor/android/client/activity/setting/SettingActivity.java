/*
 * Shows the settings menu, with the app version and a row per action, and dispatches taps through
 * one onClick switch. A version check runs as a chain: checkVersion asks ActivityTracker, and the
 * callback stores the result in upgradeInfo and posts a message whose what is 113 or 112 to
 * mHandler. handlerEDMessage then turns it into the upgrade dialog or a toast, and onCreateDialog
 * builds that dialog from upgradeInfo. Feedback needs a login: a guest is sent to LoginActivity
 * with request 1001, and onActivityResult opens the feedback list once login succeeds.
 */
package cn.obbetor.android.client.activity.setting;

import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.ShareActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.UpgradeInfo;
import cn.obbetor.android.client.data.ActivityTracker;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.service.EDJService;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last result from checkUpgrade. It is set before the message is posted, so the dialog built
     * from it reads this result.
     */
    UpgradeInfo upgradeInfo;

    private TextView versionText;
    private RelativeLayout protocolLayout;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout signUpLayout;
    private RelativeLayout hotlineLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout invitePersonLayout;
    private RelativeLayout developerOptionsLayout;
    private RelativeLayout priceLayout; // 价格说明
    private TextView phoneText;

    private Logger logger = Logger.create(getClass().getSimpleName()); // 日志记录器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_setting);
        setTopTopic(getString(R.string.menu_more));
        setBtnText("", "");
        setLeftBtnBak(R.drawable.btn_title_back);

        versionText = (TextView) findViewById(R.id.about_version);
        protocolLayout = (RelativeLayout) findViewById(R.id.layout_protocol);
        protocolLayout.setOnClickListener(this);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.layout_checkversion);
        checkVersionLayout.setOnClickListener(this);
        signUpLayout = (RelativeLayout) findViewById(R.id.layout_sign_up);
        signUpLayout.setOnClickListener(this);
        hotlineLayout = (RelativeLayout) findViewById(R.id.layout_hotline);
        hotlineLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.layout_about);
        aboutLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
        feedbackLayout.setOnClickListener(this);
        invitePersonLayout = (RelativeLayout) findViewById(R.id.layout_inviteperson);
        invitePersonLayout.setOnClickListener(this);
        developerOptionsLayout = (RelativeLayout) findViewById(R.id.layout_developer_options);
        developerOptionsLayout.setOnClickListener(this);
        priceLayout = (RelativeLayout) findViewById(R.id.layout_price);
        priceLayout.setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.text_phone);

        // Shows the version name from ActivityTracker until a check finds a newer version.
        versionText.setText(ActivityTracker.getVersionName());
        // The developer options row is always hidden here, so DeveloperActivity cannot be reached
        // from this page.
        developerOptionsLayout.setVisibility(View.GONE);

    }


    @Override
    protected void handlerEDMessage(Message msg) {
        // Closes the waiting indicator shown when the check started. msg.obj is then unboxed as a
        // Boolean, so every message sent to this handler must carry one; checkVersion is the
        // sender here.
        hideWaiting();
        boolean flagShowDialog = (Boolean) msg.obj;
        switch (msg.what) {
            // 113 means a new version: the dialog shows only when requested, but the version label
            // changes either way.
            case 113:
                if (flagShowDialog) showDialog(DIALOG_UPGRADE_NOTIFY);
                versionText.setText(R.string.setting_new_version);
                break;
            case 112:
                ToastUtil2.show(this, R.string.no_new_app);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.layout_sign_up:
                EDJWebViewActivity.start(SettingActivity.this, "示例出行", "", UrlConfig.getRecruitUrl(), true, true, true);
                break;
            case R.id.layout_protocol:
                protocol();
                break;
            case R.id.layout_checkversion:
                EventTracker.track("update");
                showWaiting(getString(R.string.checkversion_waiting));
                // A manual check always asks for the dialog when an upgrade is found.
                checkVersion(true);
                break;
            case R.id.layout_hotline:
                hotline();
                EventTracker.track("400.dial");
                break;
            case R.id.layout_feedback:
                // Guests log in first; request code 1001 is what onActivityResult matches to open
                // feedback afterwards.
                if (!UserSession.isLoggedIn()) {
                    i = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(i, 1001);
                } else {
                    feedback();
                }
                break;
            case R.id.layout_about:
                about();
                EventTracker.track("business");
                break;

            case R.id.layout_inviteperson:
                invitePerson();
                break;
            case R.id.layout_developer_options:
                developerOptions();
                break;
            case R.id.layout_price://价格列表
                StatisticsHelper.onEvent(this, "menuitemclick", "price");
                Address currentArea = ApplicationStatusManager.getCurrentAddress();
                // The price page opens only once a current address with a city is known. The city
                // is not passed along, and the page address comes from UrlConfig.
                if (currentArea == null || TextUtils.isEmpty(currentArea.getCity())) {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                } else {
                    EDJWebViewActivity.start(SettingActivity.this, getString(R.string.price_title), "", UrlConfig.getPriceUrl(), false, false, false);
                    EventTracker.track("price.more");
                }
                break;
        }
    }

    private void checkVersion(final boolean flagShowDialog) {
        ActivityTracker.checkUpgrade(new ResultCallback<UpgradeInfo>() {
            @Override
            public void onResult(UpgradeInfo result) {

                Message msg = mHandler.obtainMessage();
                msg.obj = flagShowDialog;

                // A null result, or any exception while reading it, counts as no new version
                // (112).
                try {
                    if (result.upgrade == true) {
                        msg.what = 113;
                    } else {
                        msg.what = 112;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 112;
                }

                // Stored before sendMessage so that onCreateDialog, run later from the handler,
                // sees this result.
                upgradeInfo = result;
                mHandler.sendMessage(msg);
            }
        });
    }


    private void protocol() {
        // Opens the user protocol page from a fixed address and records the agreement event.
        EDJWebViewActivity.start(this, getString(R.string.protocol), "", "http://h5.service.example/driverbook/protocol.html", false, false, false);
        EventTracker.track("agreement");
    }

    private void hotline() {
        // ACTION_CALL places the call straight away rather than opening the dialer. It dials the
        // number shown on the hotline row with surrounding spaces trimmed, so " 123 " dials
        // tel:123.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneText.getText().toString().trim()));
        startActivity(callIntent);
    }


    private void about() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void feedback() {
        Intent intent = new Intent(this, FeedbackListActivity.class);
        startActivity(intent);
    }

    private void invitePerson() {
        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
    }

    private void developerOptions() {
        Intent intent = new Intent(this, DeveloperActivity.class);
        startActivity(intent);
    }

    /**
     * Back finishes with the page's own exit animation before the event is passed on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick,
                    R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);

    }

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_UPGRADE_NOTIFY = 101;

    /**
     * Android's managed dialogs call this once per id and reuse the result, so the description
     * text comes from the first upgrade found while this page lives. The click listener reads
     * upgradeInfo only when tapped, so a download uses the latest result.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_UPGRADE_NOTIFY:
                dialog = DialogUtils.createConfirmDialog(
                        this,
                        this.getResources().getString(
                                R.string.new_app_found_message),
                        upgradeInfo.desc,
                        R.string.not_update_now,
                        R.string.common_download,
                        new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog currentDialog,
                                          ConfirmDialog.DialogButton button) {
                                // 点击右侧的下载按钮时开始下载
                                currentDialog.dismiss();
                                // Any button dismisses the dialog first; only the right one starts
                                // EDJService with the upgrade action, passing newVersion and
                                // downloadUrl.
                                if (button == ConfirmDialog.DialogButton.RIGHT) {

                                    logger.debug("UPGRADE, download url:" + upgradeInfo.downloadUrl);
                                    Intent intent = new Intent(SettingActivity.this.getApplicationContext(), EDJService.class);
                                    intent.setAction("cn.obbetor.android.UpgradeManager.ACTION_SHOW_DOWNLOAD");
                                    intent.putExtra("newVersion", upgradeInfo.newVersion);
                                    intent.putExtra("downloadUrl", upgradeInfo.downloadUrl);
                                    SettingActivity.this.startService(intent);

                                }
                            }
                        });
                // Style 3 is applied only when the helper returned a ConfirmDialog.
                if (dialog instanceof ConfirmDialog) {
                    ((ConfirmDialog) dialog).setStyle(3);
                }

                break;
            default:
                // Other ids fall back to the superclass's dialogs.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the 1001 login request opens feedback; a cancelled login
        // leaves this page as it is.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            Intent intent = new Intent(this, FeedbackListActivity.class);
            startActivity(intent);
        }
    }

}
