/*
 * Launch screen that holds back SDK setup until the user has accepted the privacy terms, then
 * opens SplashActivity and finishes. onCreate drops out at once when the task is only brought to
 * the front; otherwise it copies push and deep-link data into AppState. It then branches on
 * AppHelper.isPrivacyAgreed(). Without agreement it shows the protocol dialog, whose accept path
 * stores the agreement, uploads consent, runs initSdks() and jumps to the splash. With agreement
 * it asks the server whether the policy changed, and either shows the update dialog or goes
 * straight to setup. Both dialogs are held in fields so that onDestroy can dismiss them.
 */
package cn.obbetor.android.client.module.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.app.Application;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.component.service.EDJService;
import cn.obbetor.android.client.component.service.EDJUploadService;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.constants.PrivacyAction;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.PreferenceStore;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.PrivacyInfo;
import cn.obbetor.android.client.core.config2.model.ShareConfig;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.model.beans.Extra;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.module.account.model.PrivacyPolicyStatus;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.PrivacyDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ObjectCache;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.util.PushUtil;
import cn.obbetor.android.client.util.ScreenUtil3;
import cn.obbetor.android.client.util.StatusBarUtils;
import cn.obbetor.android.client.util.UdidManager;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_init)
public class LoadingActivity extends Activity {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    private static final Handler MAIN_HANDLER = new Handler(Looper.myLooper());

    /**
     * Set in onCreate. showNoticeDialog checks it, so it never shows a dialog on a finishing or
     * destroyed screen.
     */
    private Activity hostActivity;

    private final String scheduleUrl = "http://api.ads.example:16002/schedule";
    private final String scheduleBackupUrl = "http://203.0.113.17:16002/schedule";
    private final String scheduleFallbackUrl = "http://api.ads.example:16002/schedule";

    private final String positionUrl = "http://api.ads.example:16002/showposition";
    private final String positionBackupUrl = "http://203.0.113.17:16002/showposition";
    private final String positionFallbackUrl = "http://api.ads.example:16002/showposition";

    /**
     * Holds the latest protocol dialog so that onDestroy can dismiss it. Each call to
     * showNoticeDialog overwrites it.
     */
    private Dialog noticeDialog = null;

    /**
     * Assigned only when showPrivacyPolicyDialog actually shows a dialog. In the policy-check
     * callback, null here means the start goes on at once instead of waiting for the user.
     */
    private Dialog privacyDialog;

    /**
     * Finds this process by matching its pid in the running-process list. Returns an empty string
     * when the ActivityManager is missing or no entry matches.
     */
    private String getCurrentProcessName() {
        int mPid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (null != mActivityManager) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == mPid) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }

    /**
     * Hands off to SplashActivity with no transition animation. finish() removes this screen, so
     * pressing back never returns to it.
     */
    private void jumpToSplash() {
        Intent intent = new Intent(EDJApp.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Runs the one-time startup setup in a fixed order. Every caller reaches it only after the
     * privacy agreement is stored, or was already stored before this launch. checkVersionChange
     * comes after the preference store is first touched.
     */
    private void initSdks() {
        Application.getInstance().initStatistics();
        EDJApp.getInstance().getLocalStore();// 初始化preference
        checkVersionChange(); // 版本变化后初始化
        // 定位服务
        EDJApp.getInstance().getLocationService(); // 初始化service

        startAppSplashService();

        startDriverBackgroundService();

        startCrashUploadService();

        UserSession.refreshUserInfo((ResultCallback2) null);

        LocationManager2.getInstance();

        SDKInitializer.initialize(EDJApp.getInstance());
        //初始化分享
        ShareSDK.initSDK(EDJApp.getInstance());

        // Cached on AppHelper as a static field for later readers.
        AppHelper.deviceId = AppUtil.getDeviceId();

        ObjectCache.initCache(EDJApp.getInstance());

        PhoneUtils.init(EDJApp.getInstance());

        LogFiles.uploadOfflineLogs();

        initDeviceInfo();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Each run reports whether notifications are currently enabled for the app, as an Open or
        // Close event.
        boolean enabled = NotificationUtils.isNotificationEnabled(EDJApp.getInstance());
        EventAction action = enabled ? EventAction.Open : EventAction.Close;
        EventReporter.report(EventPage.NotifiCationEnabled.getValue(), action.getValue());

    }

    /**
     * ContextCompat calls startForegroundService on Android 8.0 and later and plain startService
     * below that. The intent action tells EDJService which job to run.
     */
    private void startDriverBackgroundService() {

        Intent intent = new Intent(EDJApp.getInstance(), EDJService.class);
        intent.setAction("cn.obbetor.android.ACTION_UPDATE_DRIVER_BACKGROUND");
        ContextCompat.startForegroundService(EDJApp.getInstance(), intent);
    }

    /**
     * Collects device facts into static holders: OpenUDID, screen size and density, and a storage
     * directory.
     */
    private void initDeviceInfo() {
        try {
            // A failure here is only printed, so that the screen and storage setup below still
            // run.
            OpenUDID_manager.sync(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, metric keeps its zero defaults, and ScreenUtil3
        // receives 0 for width, height and density.
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(metric);
        }
        ScreenUtil3.setScreenInfo(metric.widthPixels, metric.heightPixels, metric.scaledDensity);

        // Uses external storage when it is mounted and falls back to the app's private files
        // directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AppHelper.storageDir = Environment.getExternalStorageDirectory().getPath();
        } else {
            AppHelper.storageDir = getFilesDir().getPath();
        }

        initSecClipboard();

    }

    /**
     * 特定版本更新数据
     */
    private void checkVersionChange() {

        // Compares the stored "current_version" with the running version name. When they are equal
        // it returns early, so the body runs once per version change.
        PreferenceStore prefs = new PreferenceStore(getApplicationContext());

        String currentVersionName = UpgradeManager.getVersionName();
        String last_version = prefs.getString("current_version");
        if (currentVersionName.equals(last_version)) {
            return;
        }

        // An empty stored version, as on a fresh install, skips the recharge flag and only records
        // the current version.
        if (!TextUtils.isEmpty(last_version)) {

            try {
                // Dots are removed and only a three-digit result is compared as a number against
                // 320. For example, "3.2.0" gives "320", which meets the threshold, so
                // is_recharge_new is set false. "3.1.5" gives "315", and "3.10.1" gives four
                // digits; both set it true.
                String version = last_version.replace(".", "");
                if (version.length() == 3 && AppUtil.parseInt(version) >= 320) { // 3.2版本
                    prefs.putBoolean("is_recharge_new", false);

                } else {

                    prefs.putBoolean("is_recharge_new", true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Written after the try block, so the version is recorded even when the flag logic throws.
        prefs.putString("current_version", currentVersionName);

    }

    /**
     * Started with plain startService, not as a foreground service. The explicit class plus the
     * action string selects the upload job.
     */
    private void startCrashUploadService() {
        Intent intent = new Intent("cn.customer.android.ACTION_UPLOAD_CRASH_LOG");
        intent.setClass(EDJApp.getInstance(), EDJUploadService.class);
        startService(intent);
    }

    /**
     * Second step after the user declines the terms. "仍不同意" (left) leads to the exit confirmation,
     * and "查看协议" (right) reopens the protocol dialog. The dialog attaches to the app's current top
     * activity.
     */
    private void showAgreementCancelDialog() {
        DialogUtils.showDialog(EDJApp.getInstance().getTopActivity(), "需同意后才能继续使用", "若您不同意本隐私权政策，很遗憾我们将无法为您提供服务。", 2, "仍不同意",
                "查看协议", null, new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.LEFT) {
                            showExitConfirmDialog();
                        } else if (button == ConfirmDialog.DialogButton.RIGHT) {
                            showNoticeDialog(null);
                        }
                    }
                });
    }

    /**
     * Last step of declining. Left exits the whole app; right reopens the protocol dialog again.
     * The user therefore loops until they agree or exit.
     */
    private void showExitConfirmDialog() {
        DialogUtils.showDialog(
                EDJApp.getInstance().getTopActivity(),
                "要不要再想想？",
                null,
                2,
                "退出应用",
                "查看协议",
                null,
                new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.LEFT) {
                            EDJApp.getInstance().exitApp();
                        } else if (button == ConfirmDialog.DialogButton.RIGHT) {
                            showNoticeDialog(null);
                        }
                    }
                });
    }

    /**
     * Sends the stored agreed version and the install id to the server. An install id is generated
     * and saved on first use, and apply() stores it asynchronously so later calls reuse it. The
     * result is only logged and never blocks the start.
     */
    private void uploadPrivacyConsent() {
        String keySp = AppGlobals.appConfigPrefs.getString("update_agree", "");
        String keySpInstallId = AppGlobals.appConfigPrefs.getString("sp_key_install_id", "");
        if (TextUtils.isEmpty(keySpInstallId)) {
            String openUdid = UdidManager.getInstance().generateUdid();
            AppGlobals.appConfigPrefs.edit().putString("sp_key_install_id", openUdid).apply();
            keySpInstallId = openUdid;
        }
        ApiRequests.uploadPrivacyPolicy(keySp, keySpInstallId, new ResponseListener<Object>() {
            @Override
            public void onSuccess(RequestHandle handle, Object info) {
                Logger.i("uploadPrivacy", "success");
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                Logger.i("uploadPrivacy", "error");
            }
        });
    }

    /**
     * requestWindowFeature runs before super.onCreate and setContentView, because window features
     * must be requested before content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏系统的actionbar标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        hostActivity = LoadingActivity.this;

        StatusBarUtils.setTranslucentForOffsetView(this, 0, null);
        StatusBarUtils.setLightMode(this);

        // Registers this activity in the app-wide list. onDestroy removes it again.
        EDJApp.getInstance().addActivity(this);

        setContentView(ViewMapUtil.map(this));

        // Hides the navigation bar and lays the content out behind the system bars.
        // IMMERSIVE_STICKY lets a swipe show the bars only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // When a relaunch only brings an existing task to the front, this extra instance finishes
        // at once. Setup and dialogs therefore do not run a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 从推送和Deeplink唤起
        handleLaunchIntent();

        // No agreement yet: the start config is fetched without a callback while the protocol
        // dialog waits for the user.
        if (!AppHelper.isPrivacyAgreed()) {
            //用户协议
            showNotice();
            // 初始化数据
            StartConfigManager instanse = StartConfigManager.getInstance();

            instanse.fetchStartConfig(
                    "",
                    StartConfigManager.defaultKeysJson,
                    null
            );
        } else {
            // Any Exception or Error thrown while setting up the check falls through to the catch
            // block, which still runs setup and moves on to the splash.
            try {
                StartConfigManager instanse = StartConfigManager.getInstance();
                instanse.fetchStartConfig(
                        "",
                        StartConfigManager.defaultKeysJson,
                        (startConfig, error) -> {
                        }
                );
                String keySp = AppGlobals.appConfigPrefs.getString("update_agree", "");
                String keySpInstallId = AppGlobals.appConfigPrefs.getString("sp_key_install_id", "");
                if (TextUtils.isEmpty(keySpInstallId)) {
                    String openUdid = UdidManager.getInstance().generateUdid();
                    AppGlobals.appConfigPrefs.edit().putString("sp_key_install_id", openUdid).apply();
                    keySpInstallId = openUdid;
                }
                // The server's answer decides whether the update dialog blocks the start. Both a
                // network error and an unchanged policy proceed straight to setup.
                ApiRequests.checkPrivacyPolicy(keySp, keySpInstallId, new ResponseListener<PrivacyPolicyStatus>() {
                    @Override
                    public void onSuccess(RequestHandle handle, PrivacyPolicyStatus info) {
                        Logger.i("uploadPrivacy", "success");
                        // Code 1 means the policy changed. SDK setup then waits for the user to
                        // accept the update dialog; when its info gives no dialog, the start goes on.
                        if (info != null && info.code == 1) {
                            Logger.i(TAG, "隐私政策有更新");
                            if (info.privacyInfo != null) {
                                // Marked read before showing, so the dialog works from the updated
                                // info object.
                                info.privacyInfo.markRead();
                                showPrivacyPolicyDialog(LoadingActivity.this, info.privacyInfo);
                            }
                            if (privacyDialog == null) {
                                initSdks();
                                jumpToSplash();
                            }
                        } else {
                            Logger.i(TAG, "隐私政策无更新");
                            initSdks();
                            jumpToSplash();
                        }
                        // With no change, records the version carried in the response as the new
                        // "update_agree" value; a changed one is recorded only when the user agrees
                        // to it. commit() writes synchronously.
                        if (info != null && info.code != 1
                                && info.privacyInfo != null
                                && info.privacyInfo.notice != null
                                && info.privacyInfo.notice.extra != null
                                && !TextUtils.isEmpty(info.privacyInfo.notice.extra.appVer)) {
                            AppGlobals.appConfigPrefs.edit().putString("update_agree", info.privacyInfo.notice.extra.appVer).commit();
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        Logger.i("uploadPrivacy", "error");
                        // A failed check is treated like an unchanged policy: the user, who has
                        // agreed before, is not blocked.
                        initSdks();
                        jumpToSplash();
                    }
                });
            } catch (Exception | Error e) {
                initSdks();
                jumpToSplash();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing both dialogs before the activity goes away keeps their windows from outliving
        // it.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }

        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        EDJApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void showNotice() {
        // 增加用户协议
        showNoticeDialog(null);
    }


    /**
     * AppState.pushUrl is overwritten on every launch, and becomes null when the "pushUrl" extra
     * is absent.
     */
    private void handleLaunchIntent() {
        if (getIntent() != null) {
            AppState.pushUrl = getIntent().getStringExtra("pushUrl");

            Logger.i(TAG, "pushurl:" + AppState.pushUrl);
            if (getIntent().getData() != null) {
                String uriString = getIntent().getData().toString();

                //app://1000
                if (!TextUtils.isEmpty(uriString) && uriString.startsWith("app://") && uriString.endsWith("1000")) {
                    AppState.fromDeepLink = true;
                }

            }

            handlePushIntent(getIntent());
        } else {
            Logger.i(TAG, "checkIntent null");
        }

    }

    /**
     * Same foreground start as the driver service, with a different action, so EDJService runs its
     * splash-update job.
     */
    public void startAppSplashService() {
        Intent intent = new Intent(EDJApp.getInstance(), EDJService.class);
        intent.setAction("cn.obbetor.android.ACTION_UPDATE_APP_SPLASH");
        ContextCompat.startForegroundService(EDJApp.getInstance(), intent);
    }

    /**
     * Returns early while a policy dialog is already showing, so repeated checks never stack
     * dialogs.
     */
    public void showPrivacyPolicyDialog(Context act, PrivacyInfo privacyInfo) {
        if (null != privacyDialog && privacyDialog.isShowing()) {
            Logger.i("uploadPrivacy", "1");
            return;
        }
        // Invalid or null info shows nothing and leaves privacyDialog unchanged.
        if (privacyInfo != null && privacyInfo.isValid()) {
            Logger.i("uploadPrivacy", "2");
            privacyDialog = DialogUtils.showPrivacyProtocolDialog(act, privacyInfo, new ConfirmDialog.ProtocolClickListener() {
                @Override
                public void onClick(Dialog dialog, String action) {

                    // Exit only reports Close events and shows a toast. The dialog is not
                    // dismissed, so the user still has to choose.
                    if (PrivacyAction.Exit.getCode().equals(action)) {
                        EventReporter.report(EventPage.EDJServiceTerm.getValue(), EventAction.Close.getValue());
                        EventReporter.report(EventPage.EDJSecretProtocol.getValue(), EventAction.Close.getValue());
                        ToastUtil.showMessage("请同意条款后使用示例应用服务");
                    } else if (PrivacyAction.Close.getCode().equals(action)) {
                        // The Close action counts as acceptance. It reports Open events, records
                        // the new version, uploads consent and continues the start. The agreed
                        // flag is not touched because it is already set on this path.
                        EventReporter.report(EventPage.EDJServiceTerm.getValue(), EventAction.Open.getValue());
                        EventReporter.report(EventPage.EDJSecretProtocol.getValue(), EventAction.Open.getValue());
                        dialog.dismiss();
                        // The dialog shows only with a notice and its extra, so both are set here.
                        if (!TextUtils.isEmpty(privacyInfo.notice.extra.appVer)) {
                            AppGlobals.appConfigPrefs.edit().putString("update_agree", privacyInfo.notice.extra.appVer).commit();
                        }
                        uploadPrivacyConsent();
                        initSdks();
                        jumpToSplash();
                    }

                }
            }, new DialogUtils.LinkClickListener() {
                @Override
                public void onLeftLinkClick(String link) {
                    // isFastClick drops rapid repeat taps so the same page is not opened twice.
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(),
                            link,
                            false,
                            false);
                }

                @Override
                public void onRightLinkClick(String link) {
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(),
                            link,
                            false,
                            false);
                }
            });

        }
    }

    private void showNoticeDialog(ShareConfig shareConfig) {

        // Showing a dialog on a finishing or destroyed activity fails, so the call is skipped in
        // that case.
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            return;
        }
        noticeDialog = DialogUtils.showSecretProtocolDialog(this, shareConfig, new PrivacyDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, PrivacyDialog.DialogButton button) {
                // 退出
                if (PrivacyDialog.DialogButton.LEFT == button) {
                    dialog.dismiss();
                    showAgreementCancelDialog();
                    // 设置同意
                } else if (PrivacyDialog.DialogButton.RIGHT == button) {
                    // The agreed flag is stored before the upload and setup, so the next launch
                    // takes the agreed branch of onCreate.
                    AppHelper.setPrivacyAgreed(true);
                    dialog.dismiss();
                    uploadPrivacyConsent();
                    initSdks();
                    jumpToSplash();
                }
            }
        }, new DialogUtils.LinkClickListener() {
            @Override
            public void onLeftLinkClick(String link) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(),
                        link,
                        false,
                        false);
            }

            // The right-hand link is ignored in this dialog.
            @Override
            public void onRightLinkClick(String link) {
            }
        });

    }

    /**
     * 处理推送唤起时携带的聊天信息
     */
    private void handlePushIntent(Intent intent) {
        // Without extras there is nothing to read, and AppState.chatInfo keeps its previous value.
        if (intent.getExtras() == null) {
            return;
        }

        // Huawei and Oppo deliver a JSON string under "ext" with an "entity" object holding
        // "sender" and "nickname". These become a type-1 ChatInfo in AppState. A missing or
        // malformed payload is caught and only printed.
        if (PushUtil.isHuaweiPush() || PushUtil.isOppoPush()) {
            String content = intent.getExtras().getString("ext");
            try {
                Logger.i(TAG, "value:" + content);
                JSONObject object = new JSONObject(content);
                JSONObject contentObject = object.getJSONObject("entity");
                if (contentObject != null) {
                    String id = contentObject.getString("sender");
                    String name = contentObject.getString("nickname");
                    Logger.i(TAG, "id:" + id);
                    Logger.i(TAG, "name:" + name);
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setId(id);
                    chatInfo.setChatName(name);
                    chatInfo.setType(1);
                    AppState.chatInfo = chatInfo;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (PushUtil.isXiaomiPush()) {
            String content = null;
            // Xiaomi delivers a serialized MiPushMessage under "key_message". Its extra map
            // carries the same JSON under "ext".
            MiPushMessage miPushMessage = (MiPushMessage) intent.getExtras().getSerializable(
                    "key_message"
            );
            if (miPushMessage != null) {
                Map<String, String> extra = miPushMessage.getExtra();
                if (extra != null) {
                    try {
                        // A missing "ext" entry throws on toString(). The catch below swallows it,
                        // so chatInfo stays unchanged.
                        content = extra.get("ext").toString();
                        Logger.i("IM_CHAT", "content:" + content);
                        JSONObject object = new JSONObject(content);
                        JSONObject contentObject = object.getJSONObject("entity");
                        if (contentObject != null) {
                            String id = contentObject.getString("sender");
                            String name = contentObject.getString("nickname");
                            Logger.i("IM_CHAT", "id:" + id);
                            Logger.i("IM_CHAT", "name:" + name);
                            ChatInfo chatInfo = new ChatInfo();
                            chatInfo.setId(id);
                            chatInfo.setChatName(name);
                            chatInfo.setType(1);
                            AppState.chatInfo = chatInfo;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (PushUtil.isGenericPush()) {
            // Generic pushes put the JSON straight under an "entity" extra. "sender" and
            // "nickname" are read at its top level, with no nested "entity" object. Every other
            // key is only logged.
            Bundle content = intent.getExtras();
            Set<String> s = content.keySet();
            if (s != null) {
                for (String key : s) {
                    Logger.i(TAG, "key:" + key);
                    if ("entity".equals(key)) {
                        String value = content.getString(key);
                        Logger.i(TAG, "value:" + value);
                        try {
                            JSONObject object = new JSONObject(value);
                            String id = object.getString("sender");
                            String name = object.getString("nickname");
                            Logger.i(TAG, "id:" + id);
                            Logger.i(TAG, "name:" + name);
                            ChatInfo chatInfo = new ChatInfo();
                            chatInfo.setId(id);
                            chatInfo.setChatName(name);
                            chatInfo.setType(1);
                            AppState.chatInfo = chatInfo;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Looks up a class by reflection that exists only on some devices and calls its static
     * getInstance with the application context. On devices without the class, Class.forName
     * throws, the empty catch swallows it, and nothing happens.
     */
    public void initSecClipboard() {
        try {
            Class mClazzClipboardManager = Class.forName("android.sec.clipboard.ClipboardUIManager");
            if (mClazzClipboardManager == null) {
                return;
            }
            Method methodGetInstance = mClazzClipboardManager.getDeclaredMethod("getInstance",
                    new Class[]{Context.class});
            if (methodGetInstance == null) {
                return;
            }
            methodGetInstance.setAccessible(true);
            methodGetInstance.invoke(null, new Object[]{EDJApp.getInstance()});
        } catch (Exception e) {
        }
    }
}
