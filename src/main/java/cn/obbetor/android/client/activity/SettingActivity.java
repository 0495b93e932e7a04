/*
 * Settings screen that sends each row tap to another screen, a web page, a phone call or an update
 * check. The update check goes through UpgradeManager's callback, which packs the outcome into a
 * message for mHandler. handlerEDMessage then hides the waiting indicator and either shows a toast
 * that no update exists or opens dialog 101 and changes the version label. The callback also
 * stores the result in upgradeInfo, and the dialog's download button reads that field later.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.UpgradeInfo;
import cn.obbetor.android.client.data.UpgradeManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.service.EDJService;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action1;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes shared by checkVersion, which sets msg.what, and handlerEDMessage, which
     * switches on it.
     */
    private final int MSG_NO_NEED_UPDATA = 1;
    private final int MSG_NEW_APP_FOUND = 2;
    private TextView tv_about_version;
    private RelativeLayout layout_protocol, layout_checkversion,
            layout_hotline, layout_about, layout_feedback;
    private RelativeLayout layout_inviteperson, layout_settingserver;
    private TextView text_phone;
    /**
     * Last result from UpgradeManager.check. It is null until a check completes, and the download
     * button of dialog 101 reads it.
     */
    UpgradeInfo upgradeInfo;

    @Override
    protected void handlerEDMessage(Message msg) {
        hideWaiting();

        // Every message built by checkVersion carries the Boolean showMessage in obj, which is
        // unboxed here.
        boolean showMessage = (boolean) msg.obj;
        switch (msg.what) {
            case MSG_NO_NEED_UPDATA:
                ToastUtil2.show(SettingActivity.this, R.string.no_new_app);
                break;
            case MSG_NEW_APP_FOUND:
                // When showMessage is false, a found update only changes the version label and
                // opens no dialog. The one call shown passes true.
                if (showMessage) {
                    showDialog(101);
                }

                // The label keeps this text after the dialog closes. onCreate had set it to the
                // app version.
                tv_about_version.setText(R.string.setting_new_version);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_setting);

        setTopTopic(getString(R.string.menu_more));
        setBtnText("", "");

        this.tv_about_version = (TextView) findViewById(R.id.about_version);
        this.layout_protocol = (RelativeLayout) findViewById(R.id.layout_protocol);
        this.layout_protocol.setOnClickListener(this);
        this.layout_checkversion = (RelativeLayout) findViewById(R.id.layout_checkversion);
        this.layout_checkversion.setOnClickListener(this);
        this.layout_hotline = (RelativeLayout) findViewById(R.id.layout_hotline);
        this.layout_hotline.setOnClickListener(this);
        this.layout_about = (RelativeLayout) findViewById(R.id.layout_about);
        this.layout_about.setOnClickListener(this);
        this.layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        this.layout_feedback.setOnClickListener(this);
        this.layout_inviteperson = (RelativeLayout) findViewById(R.id.layout_inviteperson);
        this.layout_inviteperson.setOnClickListener(this);
        this.layout_settingserver = (RelativeLayout) findViewById(R.id.layout_settingserver);
        this.layout_settingserver.setOnClickListener(this);
        this.text_phone = (TextView) findViewById(R.id.text_phone);
        this.tv_about_version.setText(UpgradeManager.getAppVersion());

        // In ONLINE context mode the server-environment row is hidden, so SettingsServer can only
        // be opened in other modes.
        if (AppInfo.currentContextMode == AppInfo.ContextMode.ONLINE) {
            layout_settingserver.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_feedback:
                // Declared final so the anonymous Runnable below can capture it.
                final Intent intent = new Intent(this, FeedbackList.class);

                if (!UserStatusManager.isLogin()) {
                    // A logged-out user goes through login first, and the feedback list opens when
                    // LoginActivity runs the Runnable.
                    LoginActivity.start(this, new Runnable() {

                        @Override
                        public void run() {
                            startActivity(intent);

                        }
                    });
                } else {
                    startActivity(intent);
                }

                break;
            case R.id.layout_inviteperson:
                Intent shareIntent = new Intent(this, Share.class);
                startActivity(shareIntent);
                break;
            case R.id.layout_protocol:
                EDJWebView.start(this, getString(R.string.protocol),
                        "http://h5.service.example/driverbook/protocol.html", false,
                        false);
                break;
            case R.id.layout_checkversion:
                // handlerEDMessage hides this indicator when the check result arrives.
                showWaiting(getString(R.string.checkversion_waiting));
                checkVersion(true);
                break;
            case R.id.layout_hotline:
                // ACTION_CALL dials the number shown in text_phone at once instead of opening the
                // dialer. trim removes whitespace around the label text.
                Intent _Intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + text_phone.getText().toString().trim()));
                startActivity(_Intent);
                break;
            case R.id.layout_about:
                Intent aboutIntent = new Intent(this, About.class);
                startActivity(aboutIntent);
                break;
            case R.id.layout_settingserver:
                Intent settingIntent = new Intent(this, SettingsServer.class);
                startActivity(settingIntent);
                break;
        }
    }

    /**
     * Asks UpgradeManager for upgrade info and turns the answer into a message on mHandler, so the
     * UI work in handlerEDMessage runs on that handler's thread.
     */
    private void checkVersion(final boolean showMessage) {
        UpgradeManager.check(new Action1<UpgradeInfo>() {
            @Override
            public void run(UpgradeInfo v) {

                Message msg = mHandler.obtainMessage();
                msg.obj = showMessage;
                // If v is null or reading upgrade throws, the catch reports no update instead of
                // letting the callback fail.
                try {
                    if (v.upgrade) {

                        msg.what = MSG_NEW_APP_FOUND;
                    } else {
                        msg.what = MSG_NO_NEED_UPDATA;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = MSG_NO_NEED_UPDATA;
                }

                // This is stored before sendMessage, so downloadUrl and newVersion are in place by
                // the time the dialog can be shown and clicked.
                upgradeInfo = v;

                mHandler.sendMessage(msg);

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes the screen with a custom exit animation. The event is still passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // 101 is the id that handlerEDMessage passes to showDialog. Any other id falls through to
        // the default.
        if (id == 101) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.new_app_found_message);
            // The dialog cannot be cancelled, so the user must choose download or cancel.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.common_download,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Logger.d("UPGRADE", "download url:"
                                    + upgradeInfo.downloadUrl);

                            // EDJService handles the download, started by an action string with
                            // the new version and URL as extras. upgradeInfo is read at click
                            // time, so the latest check result is used.
                            Intent intent = new Intent(getApplicationContext(),
                                    EDJService.class);
                            intent.setAction("cn.obbetor.android.UpgradeManager.ACTION_SHOW_DOWNLOAD");
                            intent.putExtra("newVersion",
                                    upgradeInfo.newVersion);
                            intent.putExtra("downloadUrl",
                                    upgradeInfo.downloadUrl);
                            startService(intent);
                        }

                    });

            // Cancel does nothing beyond the default dismissal of the dialog.
            builder.setNegativeButton(R.string.common_cancle,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

}
