/*
 * Checks a server for a newer Android build, picks an optional or a forced upgrade dialog, and
 * downloads and installs the new APK so that an interrupted download can be resumed. The static
 * side (checkForUpdate, requestUpgradeInfo, parseUpgradeInfo, isVersionLower) runs on the UI
 * thread and passes work to UpgradeService through intents. The singleton side takes those intents
 * in handleIntent and drives startDownload, beginDownload and downloadApk. The target version, its
 * URL and the expected total length are kept in private preferences next to one fixed APK file, so
 * a partial file can be appended to later. Progress, completion and failure show as notifications,
 * and clicking them sends new intents back to UpgradeService.
 */
package cn.obbetor.android.client.config2;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.component.service.UpgradeService;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.beans.UpgradeInfo;
import cn.obbetor.android.client.ui.event.DialogType;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.ui.event.NextDialogEvent;
import cn.obbetor.android.client.ui.event.ShowDialogEvent;
import cn.obbetor.android.client.ui.widgets.TextDialog;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.util.ThreadUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 处理和检查、更新有关的内容
 */
public class UpgradeManager {

    // ============================================================
    // constants
    // ============================================================

    private static final String PREF_NAME = "obbetor.PRE_KEY_UPGRADE_MANAGER";
    // 定义preference support所使用的preferences保存时所对应的key
    private static final String KEY_CURRENT_VERSION =
            "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_CURRENT_VERSION";
    /**
     * Expected total APK length in bytes. It stays 0 until a download that starts from byte zero
     * records the length from the first response.
     */
    private static final String KEY_FILE_LENGTH =
            "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_FILE_LENGTH";
    /**
     * URL that the stored version and the partial file belong to. If an incoming intent carries a
     * different URL, handleIntent resets the download.
     */
    private static final String KEY_DOWNLOAD_URL =
            "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_DOWNLOAD_URL";
    /**
     * Set to true when beginDownload starts a transfer and cleared only by resetDownload.
     * ACTION_NOTIFY reads it to decide whether to resume.
     */
    private static final String KEY_HAS_DOWNLOADING =
            "obbetor.PRE_KEY_UPGRADE_MANAGER.PRE_HAS_DOWNLOADING";
    /**
     * Counts how many upgrade dialogs have been allowed so far. It is stored in
     * AppGlobals.upgradePrefs, not in the preferences file the constructor opens.
     */
    private static final String KEY_MAX_UPGRADE_DIALOG_TIMES =
            "obbetor.PRE_KEY_UPGRADE_MANAGER.MAX_UPGRADE_DIALOG_TIMES";

    /**
     * String constants are used as monitors here. DOWNLOADING_LOCK guards the check-and-set of the
     * downloading field, so a second beginDownload call cannot start a parallel transfer.
     */
    private static final String DOWNLOADING_LOCK = "SYNC_DOWNLOADING_KEY";
    /**
     * Monitor for the lazy creation of the singleton in getInstance.
     */
    private static final String INSTANCE_LOCK = "SYNC_GET_INSTANCE_KEY";

    // ============================================================
    // Member
    // ============================================================

    private static UpgradeManager instance;

    /**
     * Used as the numeric notification id. The tags "download" and "complete" keep the progress
     * notification apart from the completion and failure notification.
     */
    private static final int APP_NAME_RES_ID = R.string.app_name;

    /**
     * The context from the first getInstance call. It is used for preferences, notifications, the
     * connectivity receiver and starting the installer.
     */
    private Context context;

    /**
     * Version that the stored partial file belongs to. It is loaded from preferences and replaced
     * only through saveVersionInfo.
     */
    private String currentVersion;

    /**
     * Single download target set up by ensureApkFile. Its current size is the offset a resumed
     * download starts from.
     */
    private File apkFile;

    /**
     * In-memory copy of KEY_FILE_LENGTH. startDownload compares it with the file size to detect a
     * finished download, and downloadApk compares it with the server's length.
     */
    private long fileLength;

    private String downloadUrl;

    // 是否正在下载
    private boolean downloading;

    /**
     * Progress layout built once in startDownload and changed by updateProgress, which needs both
     * it and notification to be non-null.
     */
    private RemoteViews progressViews;

    /**
     * Private preferences that hold the version, URL, length and downloading flag.
     */
    private SharedPreferences prefs;


    /**
     * 网络情况监听/广播接收器
     */
    private BroadcastReceiver connectivityReceiver;

    private NotificationManager notificationManager;

    /**
     * Created on the first startDownload call that does not find a complete file, then reused for
     * later downloads.
     */
    private Notification.Builder notificationBuilder;

    /**
     * Built from notificationBuilder. updateProgress edits its contentView directly and posts it
     * again for each percent step.
     */
    private Notification notification;

    private Logger logger = Logger.create(UpgradeManager.class.getSimpleName());

    /**
     * Exists only while a request is running in downloadApk. cancelDownload shuts it down and sets
     * it back to null.
     */
    private HttpClient httpClient;

    /**
     * The request currently running. Aborting it through cancelDownload ends the transfer.
     */
    private HttpGet httpGet;

    // 下载完成后是否显示安装APK
    private boolean showInstallOnFinish = false;

    /**
     * Stops registerReceiver from registering twice and unregisterReceiver from unregistering a
     * receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * The streams are kept in fields so that cancelDownload, which the connectivity receiver can
     * also call, can close a transfer that is in progress.
     */
    private BufferedInputStream mInputStream = null;

    private BufferedOutputStream mOutputStream = null;

    // ============================================================
    // Constructor
    // ============================================================

    private UpgradeManager(Context context) {
        this.downloading = false;
        this.context = context;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The stored version, URL and length are read before any intent is handled, because
        // handleIntent compares them with the intent extras. ensureApkFile then fixes the file
        // whose size is the resume offset.
        this.loadPrefs();
        this.ensureApkFile();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ============================================================
    // Methods
    // ============================================================

    /**
     * 安装apk
     */
    private void installApk() {

        // With no file there is nothing to install, so the user is asked to try the update again
        // and the method returns.
        if (!apkFile.exists()) {
            ToastUtil.showMessage(R.string.please_try_update_again);

            // 安装包不存在 取消通知
            notificationManager.cancel(APP_NAME_RES_ID);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is not necessarily an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 7.0及以上通过FileProvider提供安装包
        if (isAndroid7Plus()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android 7 a plain file URI cannot be handed to the installer, so the APK is
            // exposed through a FileProvider content URI with read permission granted. The
            // authority string must match a provider declared for the app.
            Uri contentUri = FileProvider.getUriForFile(context, "cn.obbetor.android.client", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7 the installer gets the file URI directly.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private static boolean isAndroid7Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private static boolean isAndroidOreoPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 判断当前时间段是否需要弹出升级框
     *
     * @return
     */
    private static boolean canShowUpgradeDialog() {
        Time time = new Time();
        time.setToNow();
        int hour = time.hour;
        // The dialog counter is checked only between 07:00 and 18:59 local time. For example, at
        // 19:30 the method posts the dialog event and returns false without changing the counter.
        if (hour >= 7 && hour < 19) {
            return !checkDialogLimitReached();
        }
        AppGlobals.adEventBus.post(new ShowDialogEvent(DialogType.UPGRADE_DIALOG));
        return false;
    }

    /**
     * 判断升级弹窗,最多允许显示5次
     *
     * @return
     */
    public static boolean checkDialogLimitReached() {
        // Each call below the limit raises the stored count. Calls that find a count of 0 to 4
        // return false, and from the sixth call on the method returns true. Nothing in this class
        // lowers the count again.
        int times =
                AppGlobals.upgradePrefs
                        .getInt(KEY_MAX_UPGRADE_DIALOG_TIMES, 0);
        int nextTimes = times + 1;
        if (times < 5) {
            SharedPreferences.Editor editor = AppGlobals.upgradePrefs.edit();
            editor.putInt(KEY_MAX_UPGRADE_DIALOG_TIMES, nextTimes);
            // commit writes synchronously, so the raised count is stored before the caller shows
            // the dialog.
            editor.commit();
            return false;
        }
        // At the limit the same ShowDialogEvent is posted as when the call comes outside the time
        // window.
        AppGlobals.adEventBus.post(new ShowDialogEvent(DialogType.UPGRADE_DIALOG));
        return true;
    }

    /**
     * 注册网络变化广播
     */
    private void registerReceiver() {
        if (this.receiverRegistered) {
            return;
        }

        // The flag is set before registering. The anonymous receiver is created only once and
        // reused on every later registration.
        receiverRegistered = true;
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Connectivity broadcasts are ignored unless a transfer is running. Losing the
                    // network closes the streams and the request, then shows the failure
                    // notification.
                    boolean noConnection =
                            intent.getBooleanExtra(
                                    ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                    false);

                    if (!UpgradeManager.this.downloading) {
                        return;
                    }

                    if (noConnection) {
                        cancelDownload();
                        showFailedNotification();
                    } else {
                        beginDownload(showInstallOnFinish);
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(1000);
        // Registered and unregistered on the application context, so both calls use the same
        // context object.
        context.getApplicationContext().registerReceiver(
                connectivityReceiver,
                intentFilter);
    }


    /**
     * 关闭下载信息和文件流
     */
    private void cancelDownload() {
        // Each resource is closed on its own and set to null, so the method can run more than
        // once. It is called from the receiver, on a length mismatch and from the finally block of
        // downloadApk.
        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (httpGet != null) {
            // Aborting the request and shutting down the connection manager releases the
            // connection that the read loop in downloadApk reads from.
            httpGet.abort();
            httpGet = null;
        }
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * 下载完成，显示通知
     */
    private void showCompleteNotification() {
        // 避免残余的下载提示与完成提示同时存在
        notificationManager.cancel(NOTIFICATION_TAG_DOWNLOAD, APP_NAME_RES_ID);

        // 点击通知栏图标启动安装apk
        Notification.Builder builder = new Notification.Builder(context);

        // A fresh builder is used here, separate from the progress notificationBuilder, so the
        // completion notification gets its own sound and lights defaults.
        builder.setSmallIcon(R.drawable.icon_small);
        String title = context.getString(R.string.update_title);
        builder.setTicker(title);

        builder.setDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_LIGHTS);

        // msg
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_download);

        int completed = 0;
        views.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_completed), completed));

        int process = 100;
        views.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_process), process));

        views.setTextViewText(R.id.update_id_tvDescription,
                context.getString(R.string.download_completed));

        // The completion view reuses the download layout with the progress bar filled to 100 of
        // 100.
        views.setProgressBar(R.id.update_id_pbDownload, 100, 100, false);

        if (isAndroid7Plus()) {
            builder.setCustomContentView(views);
        } else {
            builder.setContent(views);
        }

        // intent
        Intent intent = new Intent(context, UpgradeService.class);
        // Clicking sends ACTION_INSTALL with the stored version and URL. Because these match the
        // stored values, handleIntent does not reset the file before calling installApk.
        intent.setAction(ACTION_INSTALL);
        intent.putExtra(EXTRA_NEW_VERSION, this.currentVersion);
        intent.putExtra(EXTRA_DOWNLOAD_URL, this.downloadUrl);

        // Using the current time as the request code gives each PendingIntent its own identity.
        // FLAG_UPDATE_CURRENT replaces the extras if a matching PendingIntent already exists.
        PendingIntent pendingIntent =
                PendingIntent.getService(
                        context,
                        (int) System.currentTimeMillis(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // Android 8 and later need a channel, so one keyed by the package name is created before
        // the notification is posted.
        if (isAndroidOreoPlus()) {
            builder.setChannelId(context.getPackageName());
            Notification builder1 = builder.build();
            NotificationChannel channelOne = new NotificationChannel(context.getPackageName(), AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channelOne);
            notificationManager.notify(NOTIFICATION_TAG_COMPLETE, APP_NAME_RES_ID, builder1);
        } else {
            Notification builder1 = builder.build();
            notificationManager.notify(NOTIFICATION_TAG_COMPLETE, APP_NAME_RES_ID, builder1);
        }

    }

    /**
     * These tags, together with APP_NAME_RES_ID, identify the two notification slots. The
     * "download" slot is cancelled as soon as completion is shown.
     */
    private final static String NOTIFICATION_TAG_COMPLETE = "complete";
    private final static String NOTIFICATION_TAG_DOWNLOAD = "download";

    /**
     * 下载失败，显示通知
     */
    private void showFailedNotification() {
        Intent intent = new Intent(context, UpgradeService.class);
        // Clicking sends ACTION_DOWNLOAD with the stored version and URL. The partial file is
        // therefore kept, and the next transfer resumes from its current size.
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_NEW_VERSION, this.currentVersion);
        intent.putExtra(EXTRA_DOWNLOAD_URL, this.downloadUrl);

        PendingIntent pendingIntent;
        // 点击通知重新开始下载
        pendingIntent = PendingIntent.getService(
                context,
                (int) System.currentTimeMillis(),
                intent,
                0);
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(
                        context.getResources().getString(APP_NAME_RES_ID))
                .setContentText(
                        context.getResources().getString(
                                R.string.notifation_new_app_failed))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_small)
                .setWhen(System.currentTimeMillis());
        if (isAndroidOreoPlus()) {
            mBuilder.setChannelId(context.getPackageName());
        }
        Notification notification = mBuilder.build();
        if (isAndroidOreoPlus()) {
            NotificationChannel channelOne = new NotificationChannel(context.getPackageName(), AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channelOne);
            // This uses the "complete" tag, so a failure notification replaces a completion
            // notification in the same slot, and the reverse also holds.
            notificationManager.notify(NOTIFICATION_TAG_COMPLETE, APP_NAME_RES_ID, notification);
        } else {
            notificationManager.notify(NOTIFICATION_TAG_COMPLETE, APP_NAME_RES_ID, notification);
        }

    }

    private void unregisterReceiver() {
        if (!receiverRegistered) {
            return;
        }

        // A repeated call returns at the flag check. This matters because downloadApk unregisters
        // from its UI runnable and again from its finally block.
        receiverRegistered = false;
        if (connectivityReceiver != null) {
            context.getApplicationContext().unregisterReceiver(
                    connectivityReceiver);
        }
    }

    // ============================================================
    // Getter & Setter
    // ============================================================

    public static UpgradeManager getInstance(Context context) {
        // Only the first call creates the instance. The context passed to any later call is
        // ignored.
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new UpgradeManager(context);
            }
            return instance;
        }
    }

    /**
     * 不需要升级时，执行清除更新包等工作
     */
    private static void clearCache(Context context) {
        // Starts UpgradeService with ACTION_CLEAR_CACHE, the action that handleIntent maps to
        // resetDownload. Any exception from starting the service is dropped.
        AppGlobals.adEventBus.post(new ShowDialogEvent(DialogType.UPGRADE_DIALOG));
        try {
            // 启动service清除缓存
            Intent service_intent = new Intent(ACTION_CLEAR_CACHE);
            service_intent.setClass(context, UpgradeService.class);
            context.startService(service_intent);
        } catch (Exception ignored) {
        }
    }

    private boolean isDownloadFlagSet() {
        // Defaults to false when no transfer has ever started.
        return prefs.getBoolean(KEY_HAS_DOWNLOADING, false);
    }

    private void ensureApkFile() {
        if (apkFile == null) {
            // The file is kept at obbeTor/upgrade.apk under the directory from FileUtils2, so a
            // partial download survives a process restart. An empty file is created if none
            // exists.
            File eeeDir = new File(FileUtils2.getStorageDir(context), "obbeTor");
            if (!eeeDir.exists()) {
                eeeDir.mkdirs();
            }
            apkFile = new File(eeeDir, "upgrade.apk");
            try {
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取保存在preference support文件里面的值
     */
    private void loadPrefs() {
        // The defaults are empty strings and length 0. On first run no version or URL matches an
        // intent, and startDownload cannot treat the empty file as finished because it requires a
        // non-zero length.
        currentVersion = prefs.getString(KEY_CURRENT_VERSION, "");
        fileLength = prefs.getLong(KEY_FILE_LENGTH, 0);
        downloadUrl = prefs.getString(KEY_DOWNLOAD_URL, "");
    }

    // ============================================================
    // Public
    // ============================================================

    public static void checkForUpdate(final Context context) {
        // Reset at the start of each check. The callback sets it to true only when it opens a
        // dialog.
        dialogShowing = false;
        requestUpgradeInfo(new ResultCallback<UpgradeInfo>() {
            @Override
            public void onResult(UpgradeInfo info) {
                // The version name stored on the previous run is read before the current one
                // replaces it. If the stored version is lower than the current one, the cached end
                // addresses are cleared.
                String oldVersion = AppGlobals.appPrefs.getString("sp_key_old_version", "");
                AppGlobals.appPrefs.edit().putString("sp_key_old_version", getVersionName()).apply();
                if (isVersionLower(oldVersion, getVersionName())) {
                    if (AddressCache.getEndAddresses() != null) {
                        AddressCache.getEndAddresses().clear();
                    }
                }

                // A forced upgrade ignores the time window and the dialog limit. An optional one
                // needs canShowUpgradeDialog, which also counts this showing toward the limit.
                if (info.upgrade) {
                    context.sendBroadcast(new Intent("cn.obbetor.intent.action.HAS_NEW_VERSION"));
                    if (info.isForced) {
                        dialogShowing = true;
                        showForcedUpgradeDialog(context, info);
                    } else if (canShowUpgradeDialog()) {
                        dialogShowing = true;
                        showOptionalUpgradeDialog(context, info);
                    }
                } else {
                    // When no upgrade is needed, clearCache removes any partial or finished APK
                    // left over.
                    clearCache(context);
                }
                // If no dialog was opened, NextDialogEvent is posted on the ad event bus instead.
                if (!dialogShowing) {
                    AppGlobals.adEventBus.post(new NextDialogEvent(null));
                }
            }
        });
    }

    /**
     * 解析升级信息
     *
     * @param json
     */
    private static UpgradeInfo parseUpgradeInfo(JSONObject json) {
        // Defaults to no upgrade, so a null response or one without the expected fields yields "no
        // upgrade".
        UpgradeInfo info = new UpgradeInfo();
        info.upgrade = false;
        info.isForced = false;

        JSONObject data = null;
        if (json != null) {
            // The version data is read from the "appVersionAndroid" object.
            data = json.optJSONObject("appVersionAndroid");
        }


        String toBeDeprecated = null;
        if (data != null) {
            info.newVersion = data.optString("latest", "");
            info.downloadUrl = data.optString("url", "");
            info.desc = data.optString("desc", "");
            info.force_desc = data.optString("force_desc", "");
            // Server text may contain the two characters backslash and n. These are turned into
            // real line breaks for the dialog.
            info.desc = convertNewlines(info.desc);
            info.force_desc = convertNewlines(info.force_desc);
            toBeDeprecated = data.optString("deprecated", "");
        }

        // 验证版本信息有效
        if (TextUtils.isEmpty(info.newVersion) || TextUtils.isEmpty(info.downloadUrl) || TextUtils.isEmpty(toBeDeprecated)) {
            // If latest, url or deprecated is missing or empty, the info is returned with upgrade
            // still false.
            return info;
        }
        info.newVersion = info.newVersion.trim();
        toBeDeprecated = toBeDeprecated.trim();
        // 检查当前版本是否低于废弃版本及最新版本
        String currentVersion = getVersionName();
        // Example: installed 8.1.0, deprecated 8.0.0, latest 8.2.0. The first test is false and
        // the second is true, so this is an optional upgrade. If deprecated were 8.1.5, the
        // upgrade would also be forced.
        if (isVersionLower(currentVersion, toBeDeprecated)) {
            info.upgrade = true;
            info.isForced = true;
        }
        if (isVersionLower(currentVersion, info.newVersion)) {
            info.upgrade = true;
        }

        return info;
    }

    /**
     * True while an upgrade dialog opened by checkForUpdate is on screen. The optional dialog
     * clears it on any button.
     */
    public static boolean dialogShowing = false;


    /**
     * 展示可选升级对话框
     *
     * @param context
     * @param info
     */
    private static void showOptionalUpgradeDialog(final Context context, final UpgradeInfo info) {

        // The value 2 is passed for the optional dialog. The TOP button starts UpgradeService with
        // ACTION_DOWNLOAD and the offered version and URL, and the other button only closes the
        // dialog.
        DialogUtils.showTextDialog(context, info.newVersion, info.desc, 2,
                new TextDialog.Listener() {
                    @Override
                    public void onClick(Dialog dialog, TextDialog.Button button) {
                        dialog.dismiss();
                        if (button == TextDialog.Button.TOP) {
                            Intent intent = new Intent(context, UpgradeService.class);
                            intent.setAction(UpgradeManager.ACTION_DOWNLOAD);
                            intent.putExtra(UpgradeManager.EXTRA_NEW_VERSION, info.newVersion);
                            intent.putExtra(UpgradeManager.EXTRA_DOWNLOAD_URL, info.downloadUrl);
                            context.startService(intent);
                        }
                        // The following steps run for either button. If AppState.pendingPage is
                        // set, the user is sent to the home screen from the top activity, if there
                        // is one.
                        AppGlobals.adEventBus.post(new DismissEvent(true));
                        dialogShowing = false;
                        if (!TextUtils.isEmpty(AppState.pendingPage)) {
                            Activity topActivity = EDJApp.getInstance().getTopActivity();
                            if (topActivity != null) {
                                ActivityNavigator.navigateHome(topActivity);
                            }
                        }
                    }
                });
    }

    /**
     * 展示强制升级对话框
     *
     * @param context
     * @param info
     */
    private static void showForcedUpgradeDialog(final Context context, final UpgradeInfo info) {
        // Every path exits the app. TOP starts the download service first, the other button exits
        // directly, and the dismiss listener exits as well, so the dialog cannot be closed while
        // the app keeps running.
        DialogUtils.showTextDialog(context, info.newVersion, info.force_desc, 1,
                new TextDialog.Listener() {
                    @Override
                    public void onClick(Dialog dialog, TextDialog.Button button) {
                        dialog.dismiss();
                        if (button == TextDialog.Button.TOP) {
                            Intent intent = new Intent(ACTION_DOWNLOAD);
                            intent.putExtra(EXTRA_NEW_VERSION, info.newVersion);
                            intent.putExtra(EXTRA_DOWNLOAD_URL, info.downloadUrl);
                            intent.setClass(context, UpgradeService.class);
                            context.startService(intent);
                            EDJApp.getInstance().exitApp();
                        } else {
                            EDJApp.getInstance().exitApp();
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                EDJApp.getInstance().exitApp();
            }
        });

    }

    /**
     * 获取已下载
     *
     * @return
     */
    private long getDownloadedLength() {
        // The file size is the number of bytes already downloaded, and it is used as the Range
        // offset. A missing file counts as 0.
        if (apkFile.exists()) {
            return apkFile.length();
        }

        return 0;
    }

    /**
     * 从服务端获取Upgrade信息
     *
     * @param callback 执行操作的回调
     */
    public static void requestUpgradeInfo(final ResultCallback<UpgradeInfo> callback) {

        // Parsing runs in the response listener, and the result is delivered on the UI thread. If
        // parsing throws, the exception is printed and the callback is never called. null is
        // passed as the second argument.
        ConfigRequests.requestVersion(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final UpgradeInfo info = parseUpgradeInfo(response);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(info);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);

    }


    /**
     * 获取应用当前版本
     *
     * @return
     */
    public static String getVersionName() {
        // Returns the installed versionName. If the package lookup throws, it returns a fixed
        // fallback string instead.
        try {
            return EDJApp.getInstance().getPackageManager().getPackageInfo(EDJApp.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "8.2.0";
        }
    }

    /**
     * Example: "a\\nb\\n" gives "a", a break, "b", a break, then an empty tail. The loop ends when
     * indexOf returns -1, because -1 is below position, and the remaining text is appended.
     */
    private static String convertNewlines(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        int position = 0;
        int pIndex = content.indexOf("\\n");
        if (pIndex < 0) {
            return content;
        }
        String result = "";
        while (pIndex < content.length()) {
            if (pIndex < position) {
                return result + content.substring(position);
            }
            result = result + content.substring(position, pIndex);
            result = result + "\n";
            position = pIndex + "\\n".length();
            pIndex = content.indexOf("\\n", position);
        }
        return result;
    }

    private void startDownload(boolean install) {
        this.showInstallOnFinish = install;

        long downloadedLength = getDownloadedLength();
        // 如果文件已经下载好了
        if ((downloadedLength == fileLength) && (downloadedLength != 0)) {
            if (install) {
                installApk();
            }

            showCompleteNotification();
            return;
        }

        // The progress notification starts at 0 percent. Its click intent has no action, so
        // handleIntent does nothing beyond the version and URL check.
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(context);

            notificationBuilder.setSmallIcon(R.drawable.icon_small);
            String title = context.getString(R.string.update_title);
            notificationBuilder.setTicker(title);

            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

            progressViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.notification_download);

            progressViews.setTextViewText(R.id.update_id_tvProcess,
                    String.format(context.getString(R.string.download_process), 0));

            progressViews.setProgressBar(R.id.update_id_pbDownload, 100, 0, false);

            if (isAndroid7Plus()) {
                notificationBuilder.setCustomContentView(progressViews);
            } else {
                notificationBuilder.setContent(progressViews);
            }

            Intent intent = new Intent(context, UpgradeService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context,
                    (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);

            if (isAndroidOreoPlus()) {
                notificationBuilder.setChannelId(context.getPackageName());
            }
            notification = notificationBuilder.build();

        }

        // Also reached when the builder already exists from an earlier download.
        beginDownload(install);

    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();

        // Clearing needs no extras and returns before they are read.
        if (ACTION_CLEAR_CACHE.equals(action)) {
            resetDownload();
            return;
        }

        String newVersion = intent.getStringExtra(EXTRA_NEW_VERSION);
        String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);

        // A different version or URL makes the partial file useless. The file is emptied, and the
        // new target is stored with length 0 so the first response records the real length.
        if (!this.currentVersion.equals(newVersion)
                || !downloadUrl.equals(this.downloadUrl)) {
            resetDownload();
            saveVersionInfo(newVersion, 0, downloadUrl);
        }

        // ACTION_DOWNLOAD installs when finished. ACTION_NOTIFY only resumes a transfer flagged as
        // started and does not install. ACTION_INSTALL opens the installer for the existing file.
        if (ACTION_DOWNLOAD.equals(action)) {
            startDownload(true);
        } else if (ACTION_NOTIFY.equals(action)) {
            if (isDownloadFlagSet()) {
                startDownload(false);
            } else {
                onNoPendingDownload();
            }
        } else if (ACTION_INSTALL.equals(action)) {
            installApk();
        }
    }

    /**
     * 版本号比较是否前者低于后者
     *
     * @param lVersion
     * @param rVersion
     * @return
     */
    private static boolean isVersionLower(String lVersion, String rVersion) {
        try {
            String[] versionA = lVersion.split("\\.");
            String[] versionB = rVersion.split("\\.");
            if (versionA.length == 3) {
                lVersion += ".0";
                versionA = lVersion.split("\\.");
            }
            if (versionB.length == 3) {
                rVersion += ".0";
                versionB = rVersion.split("\\.");
            }

            // Parts are compared left to right, taking the first of versionA each round and then
            // dropping it. The first difference decides. If versionA runs out first, its missing
            // parts count as 0. Extra parts in versionA are never looked at, and equal versions
            // return false.
            for (String tmp : versionB) {
                int a = versionA.length > 0 ? AppUtil.parseInt(versionA[0]) : 0;
                if (a > AppUtil.parseInt(tmp)) {
                    return false;
                } else if (a < AppUtil.parseInt(tmp)) {
                    return true;
                }
                // Example: "8.1.0" against "8.2.0". Both become four parts, 8 equals 8, then 1 is
                // below 2, so the result is true.
                versionA = Arrays.copyOfRange(versionA, Math.min(1, versionA.length),
                        versionA.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called on the UI thread from downloadApk, and only after startDownload has built
     * progressViews and notification.
     */
    private void updateProgress(int percent) {
        progressViews.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_process), percent));

        progressViews.setProgressBar(R.id.update_id_pbDownload, 100, percent, false);
        notification.contentView = progressViews;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        if (isAndroidOreoPlus()) {
            // The progress updates use a channel created with IMPORTANCE_LOW, under the same
            // package-name id as the other notifications.
            NotificationChannel channelOne = new NotificationChannel(context.getPackageName(), AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channelOne);
            notificationManager.notify(NOTIFICATION_TAG_DOWNLOAD, APP_NAME_RES_ID, notification);
        } else {
            notificationManager.notify(NOTIFICATION_TAG_DOWNLOAD, APP_NAME_RES_ID, notification);
        }
    }

    /**
     * 标记当前正在下载
     *
     * @param value
     */
    private void saveDownloadingFlag(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_HAS_DOWNLOADING, value);
        // commit writes synchronously, so the flag is stored before the transfer begins.
        editor.commit();
    }

    private void resetDownload() {
        // Reset the file & save it
        if (apkFile.exists()) {
            apkFile.delete();
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        saveVersionInfo("", 0, "");

        saveDownloadingFlag(false);
    }


    private void beginDownload(final boolean install) {
        // The check and the set happen under one lock, so if two callers race, only one of them
        // proceeds past this block.
        synchronized (DOWNLOADING_LOCK) {

            if (this.downloading) {
                return;
            }

            this.downloading = true;
        }

        // The receiver is registered before any bytes move, so a network loss during the transfer
        // can end it.
        registerReceiver();
        saveDownloadingFlag(true);

        String realDownloadUrl = this.downloadUrl;
        // downloadApk runs on the calling thread and blocks until the transfer ends.
        downloadApk(realDownloadUrl, install);
    }

    /**
     * 执行实际下载操作 支持APK文件的断点续传功能
     *
     * @param downloadUrl The url of the file to be downloaded
     */
    private void downloadApk(final String downloadUrl, final boolean install) {

        try {

            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            // The existing file size becomes the Range start. For example, 2,000,000 bytes on disk
            // requests "bytes=2000000-".
            final long start = getDownloadedLength();
            final long destLength;// 实际的最终长度

            // 发送请求获得回应 (注意,准备请求指定范围的配置参数)
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            httpClient = new DefaultHttpClient(params);
            httpGet = new HttpGet(downloadUrl);
            // The Range header asks the server to send only what is still missing.
            httpGet.addHeader("Range", "bytes=" + start + "-");

            // 记录下载地址
            this.logger.debug("UPGRADE, url:" + downloadUrl, new Object[0]);
            HttpResponse response;

            try {

                // Connection and read timeouts of 10 seconds each apply. The exception is logged
                // here and rethrown to the outer catch.
                response = httpClient.execute(httpGet);

            } catch (Exception e) {
                // 记录异常后重新抛出
                this.logger.debug("UPGRADE, e:" + e.toString(), new Object[0]);
                throw e;
            }

            // A 206 response carries only the remaining bytes, while a 200 response normally
            // carries the whole file.
            HttpEntity httpEntity = response.getEntity();
            int responseCode = response.getStatusLine().getStatusCode();
            // 如果成功接收
            if (responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
                // 本次返回内容的长度
                destLength = httpEntity.getContentLength();

                // 首次下载时保存文件总长度
                if (start == 0) {
                    // The content length of a download starting from zero is the total length, so
                    // it is stored here.
                    saveVersionInfo(this.currentVersion, destLength, this.downloadUrl);
                }


                // 判断传回文件的长度和预设信息中的长度是否相符 不符则删除文件重新下载
                if (this.fileLength != destLength + start) {
                    // Example: stored length 5,000,000 and start 2,000,000. A 206 with 3,000,000
                    // bytes matches, and the data is appended. A 200 with the full 5,000,000 gives
                    // 7,000,000, so the file is deleted.
                    cancelDownload();
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    // Retries from byte zero, because the deleted file gives a start of 0. That
                    // run stores the new length before comparing.
                    downloadApk(downloadUrl, install);
                    return;
                }

                //下载文件
                InputStream inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    this.mInputStream = new BufferedInputStream(inputStream);
                    // The output stream opens in append mode, so new bytes follow the existing
                    // partial file.
                    this.mOutputStream = new BufferedOutputStream(
                            new FileOutputStream(apkFile, true)); // 接续

                    // 下载开始
                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    long readSum = 0;

                    double startSize = start;
                    double dSize = this.fileLength;
                    // The percentage is relative to the full file length, not to this response.
                    // For example, 2,000,000 of 5,000,000 bytes starts at 40.
                    int percent = (int) ((startSize / dSize) * 100);

                    // 循环写入文件
                    while ((bufferLength = mInputStream.read(buffer)) > 0) {
                        mOutputStream.write(buffer, 0, bufferLength);
                        readSum += bufferLength;
                        double rSize = readSum;
                        int nper = (int) (((startSize + rSize) / dSize) * 100);
                        // 进度至少增加1%时更新通知
                        if (nper - percent >= 1) {
                            percent = nper;
                            final int finalPercent = percent;
                            // An update is posted only when the whole-number percentage rises by
                            // at least one, for example from 40 to 41 after 50,000 more bytes of
                            // 5,000,000. This limits the updates to about 100 per download.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(finalPercent);
                                }
                            });
                        }
                    }

                    // Buffered bytes are written out before installation is offered.
                    mOutputStream.flush();


                    // Completion is handled on the UI thread. The downloading flag preference
                    // stays set, so a later ACTION_NOTIFY finds the file complete and shows the
                    // completion notification again.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unregisterReceiver();

                            if (install) {
                                installApk();
                            }

                            showCompleteNotification();
                        }
                    });

                }


            } else {
                // Any status other than 200 or 206 counts as a failure.
                showFailedNotification();
            }

        } catch (Exception e) {

            // An exception here, including one caused by cancelDownload during a read, ends in the
            // failure notification.
            e.printStackTrace();
            showFailedNotification();

        } finally {

            // Always clears the running state and releases the receiver, streams and connection,
            // whether the transfer finished, failed or restarted.
            synchronized (DOWNLOADING_LOCK) {
                this.downloading = false;
            }

            unregisterReceiver();
            cancelDownload();
        }
    }


    private void saveVersionInfo(String version, long length, String downloadUrl) {
        // A null version or URL is stored as an empty string, so later equals calls on these
        // fields do not see null.
        this.currentVersion = (version != null) ? version : "";
        this.fileLength = length;
        this.downloadUrl = (downloadUrl != null) ? downloadUrl : "";

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CURRENT_VERSION, this.currentVersion);
        editor.putString(KEY_DOWNLOAD_URL, this.downloadUrl);
        editor.putLong(KEY_FILE_LENGTH, length);
        editor.commit();
    }

    /**
     * Runs when ACTION_NOTIFY arrives without the downloading flag set, and does nothing.
     */
    private void onNoPendingDownload() {
    }

    // ============================================================
    // Constants for Intent
    // ============================================================

    public static final String ACTION_PREFIX = "cn.obbetor.android.UpgradeManager";

    // 用于检查是否有未完成的下载 有则继续下载
    private static final String ACTION_NOTIFY = ACTION_PREFIX + ".ACTION_SHOW_NOTIFY";

    // 用于发出请求 立刻进行下载 并 完成之后立刻启动安装程序
    public static final String ACTION_DOWNLOAD = ACTION_PREFIX + ".ACTION_SHOW_DOWNLOAD";

    // 用于安装apk
    private static final String ACTION_INSTALL = ACTION_PREFIX + ".ACTION_SHOW_INSTALL";

    // 用于清除下载缓存
    private static final String ACTION_CLEAR_CACHE = ACTION_PREFIX + ".ACTION_CLEAR_CACHE";

    // 新版本号
    public static final String EXTRA_NEW_VERSION = "newVersion";

    // 新版本的下载链接
    public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";


}
