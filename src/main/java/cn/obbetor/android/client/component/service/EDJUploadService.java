/*
 * Uploads log files to the UpYun bucket clientlog, one intent at a time on the IntentService
 * worker thread, running in the foreground on Android 8.0 and above. The location action uploads
 * one fixed file. The crash action uploads each file in the crash log directory when crash log
 * upload is enabled. The offline action hands off to LogFiles.uploadOfflineLogs. Both upload
 * methods build a server path under getUploadPath, sign an UpYun policy for it, and call
 * Uploader.upload. A local file is deleted only when that call returns non-null, so failed files
 * stay for a later attempt.
 */
package cn.obbetor.android.client.component.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.util.TimeUtils;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;

public class EDJUploadService extends IntentService {

    /**
     * The three action strings are matched with equals in onHandleIntent; any other action does
     * nothing.
     */
    public static final String ACTION_UPLOAD_LOCATION_LOG = "cn.customer.android.ACTION_UPLOAD_LOCATION_LOG";

    public static final String ACTION_UPLOAD_CRASH_LOG = "cn.customer.android.ACTION_UPLOAD_CRASH_LOG";
    public static final String ACTION_UPLOAD_OFFLINE_LOG = "cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG";
    private static final String TAG = "EDJUploadService";

    /**
     * Fixed source file for the location upload; public and non-final, so other code can point it
     * elsewhere before the intent is handled.
     */
    public static String LOCATION_LOG_PATH = "mnt/sdcard/Android/data/cn.obbetor.android.client/location/location.txt";

    private Logger log = Logger.create(EDJUploadService.class.getSimpleName());

    /**
     * 前台通知的notification_id
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 3;

    public EDJUploadService() {
        super("EDJUploadService");
    }

    /**
     * 获取目标文件夹路径
     */
    public static String getUploadPath() {
        // Logged out, the folder is <version>/phone; logged in, the user's phone replaces that
        // literal, so uploads are grouped per app version and per user.
        String name = UserSession.isLoggedIn() ? UserSession.getUserInfo().phone : "phone";
        return UpgradeManager.getVersionName() + File.separator + name;
    }

    /**
     * 开启前台服务
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(getPackageName(), AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = new Notification.Builder(this, getPackageName()).build();

            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    /**
     * 上传crash日志
     */
    private void uploadCrashLogs() {
        log.debug("uploadCrashLog");
        String folderName = getUploadPath();

        // A null directory path ends the call; listFiles below also gives null when the path is
        // not a readable directory, and then nothing is uploaded.
        String logPath = FileUtils2.getCrashLogDir(this);

        if (logPath == null) {
            return;
        }
        File file = new File(logPath);
        File[] childrens = file.listFiles();
        if (childrens != null) {
            for (File childFile : childrens) {
                // Subdirectories are skipped, not walked.
                if (!childFile.isDirectory()) {
                    String path = null;

                    // Policy expiry in seconds since the epoch: now plus 50000 s, about 13 h 53
                    // min.
                    long sign_expiration_date = System.currentTimeMillis() / 1000 + 50000;
                    // UPYUN空间名称
                    String bucket = "clientlog";

                    // UPYUN签名密钥
                    String operator = "YOUR_UPYUN_FORM_API_SECRET";
                    // The substring after the last separator is the file's own name, so app.log
                    // goes to /<upload path>/crashLog/app.log, and a later file with the same name
                    // reuses that path.
                    String serverPath =
                            File.separator + folderName + File.separator + "crashLog" + File.separator + childFile
                                    .getAbsolutePath().substring(
                                            childFile.getAbsolutePath().lastIndexOf(File.separator) + 1);
                    String singnpolicy = "";
                    try {
                        // Each file gets its own policy and signature, the signature covering the
                        // policy, an ampersand and operator; any exception leaves path null, which
                        // keeps the file.
                        singnpolicy =
                                UpYunUtils.makePolicy(serverPath, sign_expiration_date, bucket);

                        // 签名串
                        String signature = UpYunUtils.signature(singnpolicy + "&" + operator);

                        // 开始上传
                        path = Uploader.upload(singnpolicy,
                                signature, bucket, childFile.getPath());
                    } catch (UpYunException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (path != null) {
                        FileUtils2.deleteFile(childFile);
                        log.debug("upload suceess and delete success");
                    }

                }
            }
        }

    }

    private void uploadLocationLog() {
        log.debug("uploadLocationLog");
        // The location folder goes in front of the upload path, giving /location/<version>/<name>/
        // on the server.
        uploadFile(LOCATION_LOG_PATH, "location" + File.separator + getUploadPath());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String arg = intent.getAction();
        if (arg == null) {
            return;
        }
        log.debug("onHandleIntent begin arg" + arg);
        // 位置日志上传
        if (arg.equals(EDJUploadService.ACTION_UPLOAD_LOCATION_LOG)) {
            uploadLocationLog();
        } //crash日志上传
        else if (ACTION_UPLOAD_CRASH_LOG.equals(arg)) {
            // Crash logs are uploaded only when AppUtil allows it; otherwise the intent is
            // consumed and the files stay.
            if (AppUtil.isCrashLogUploadEnabled()) {
                uploadCrashLogs();
            }

        } //离线日志上传
        else if (ACTION_UPLOAD_OFFLINE_LOG.equals(arg)) {
            LogFiles.uploadOfflineLogs();
        }

    }

    private void uploadFile(String path, String folderPath) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Same 50000-second expiry and bucket as the crash upload.
        long sign_expiration_date = System.currentTimeMillis() / 1000 + 50000;
        // UPYUN空间名称
        String bucket = "clientlog";

        // UPYUN签名密钥
        String operator = "YOUR_UPYUN_FORM_API_SECRET";
        File file = null;
        String signature = "";
        String singnpolicy = "";
        String path1 = null;
        try {
            file = new File(path);
            // A missing file ends the call before any signing.
            if (!file.exists()) {
                return;
            }
            // The formatted time is joined straight onto the file name with no separator, so
            // successive uploads of location.txt get different names whenever the formatted time
            // differs.
            String timeStamp = TimeUtils.formatNow();
            // 服务器路径名
            String serverPath = File.separator + folderPath + File.separator + timeStamp + file.getName();
            // 生成policy
            singnpolicy =
                    UpYunUtils.makePolicy(serverPath, sign_expiration_date, bucket);
            // 生成签名
            signature = UpYunUtils.signature(singnpolicy + "&" + operator);

            // 开始上传
            path1 = Uploader.upload(singnpolicy, signature,
                    bucket, file.getPath());
        } catch (UpYunException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // file is non-null here, because path1 is set only after the file was created and found to
        // exist.
        if (path1 != null) {
            FileUtils2.deleteFile(file);
            log.debug("upload suceess and delete success");
        }

    }

}
