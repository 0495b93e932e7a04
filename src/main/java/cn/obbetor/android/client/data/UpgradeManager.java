/*
 * Runs an in-app upgrade from version check to install. The static check asks the server for the
 * latest Android version and compares it with the installed version name. It then shows a
 * forced-update dialog, posts a new-version notice, or clears cached state, each by starting
 * EDJService with one of the action intents declared here. onHandleIntent is the instance entry
 * that acts on those actions. The single shared instance keeps the target version, URL and
 * expected size in SharedPreferences, so a partly written upgrade.apk can be resumed with an HTTP
 * Range request. Progress and result notices share one notification id. A connectivity receiver
 * aborts the transfer when the network drops and restarts it when the network returns. Before
 * install, the archive's package name and signatures must match the running app.
 */
package cn.obbetor.android.client.data;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.UpgradeInfo;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.service.EDJService;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.NotificationUtils;
import cn.obbetor.android.client.util.ThreadUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UpgradeManager {

    // action头
    public static final String ACTION_HEADER = "cn.obbetor.android.UpgradeManager";
    // 只是查询新版本并提示用户
    public static final String ACTION_SHOW_NOTIFY = ACTION_HEADER + ".ACTION_SHOW_NOTIFY";
    // 提示用户开始下载
    public static final String ACTION_SHOW_DOWNLOAD = ACTION_HEADER + ".ACTION_SHOW_DOWNLOAD";
    // 下载完成提示用户安装
    public static final String ACTION_SHOW_INSTALL = ACTION_HEADER + ".ACTION_SHOW_INSTALL";
    // 清除上次缓存信息
    public static final String ACTION_CLEAR_CACHE = ACTION_HEADER + ".ACTION_CLEAR_CACHE";

    /**
     * Extra keys used by every intent built here; onHandleIntent reads both to decide whether the
     * cached download still belongs to the version being offered.
     */
    public static final String INTENT_KEY_DOWNLOAD_URL = "downloadUrl";
    public static final String INTENT_KEY_NEW_VERSION = "newVersion";

    // 单例模式
    private static UpgradeManager instance = null;
    // 上下文
    private Context context = null;
    // 下载进度通知
    private Notification updateProcessNotification = null;
    // 视图
    RemoteViews updateView = null;

    // 保存下载信息，防重复下载
    private String downloadUrl;
    /**
     * 当前版本信息<br>
     * 该变量用于和下载下来文件记录的版本号之间的校验。<br>
     * currentVersion不等时，则用服务方数据覆盖本地版本，说明没有正常更新
     */
    private String currentVersion;
    /**
     * Single fixed download target; its current length doubles as the resume offset, so any stale
     * bytes in it would be appended to rather than replaced.
     */
    private File file;
    /**
     * Expected total size in bytes; zero until a response arrives with nothing on disk, and zero
     * also disables the already-complete shortcut in showDownloading.
     */
    private long fileLength;
    /**
     * Checked and set under SYNC_DOWNLOADING_KEY so only one download call streams into the file
     * at a time; download clears it in its finally block.
     */
    private boolean downloading = false;
    /**
     * Remembers the last install choice so a download restarted by the connectivity receiver
     * finishes the same way.
     */
    private boolean autoInstall = false;
    /**
     * Request and stream fields are kept on the instance, not locally, so release can close them
     * from the receiver and cut off a read that is blocked on the network.
     */
    private HttpClient httpClient;
    private HttpGet httpGet;
    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;
    private BroadcastReceiver networkStatusReceiver;
    /**
     * Prevents double registration, and prevents unregistering a receiver that is not registered,
     * which Android rejects with IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    private NotificationManager notifiManager;
    // SharedPreferences管理
    private SharedPreferences preferences;
    /**
     * Also serves as the SharedPreferences file name; the other preference keys use it as their
     * prefix.
     */
    private static final String PRE_KEY_UPGRADE_MANAGER = "obbetor.PRE_KEY_UPGRADE_MANAGER";
    // 当前版本信息
    private static final String PRE_CURRENT_VERSION = PRE_KEY_UPGRADE_MANAGER + ".PRE_CURRENT_VERSION";
    // 服务端apk的大小
    private static final String PRE_FILE_LENGTH = PRE_KEY_UPGRADE_MANAGER + ".PRE_FILE_LENGTH";
    // 下载地址
    private static final String PRE_DOWNLOAD_URL = PRE_KEY_UPGRADE_MANAGER + ".PRE_DOWNLOAD_URL";
    // 是否有正在下载的apk
    private static final String PRE_HAS_DOWNLOADING = PRE_KEY_UPGRADE_MANAGER + ".PRE_HAS_DOWNLOADING";

    // 通知id
    private final static int UPGRADE_NOTIFICATION_ID = R.string.app_name;

    // 获取单例时的竞争变量
    private final static String SYNC_GET_INSTANCE_KEY = "SYNC_GET_INSTANCE_KEY";
    // 下载时的竞争变量
    private final static String SYNC_DOWNLOADING_KEY = "SYNC_DOWNLOADING_KEY";

    /**
     * Persisted state is loaded before the file is prepared, so after a process restart the
     * previous version, URL and size are known before any length comparison. The given Context is
     * held for the instance's whole lifetime.
     */
    private UpgradeManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PRE_KEY_UPGRADE_MANAGER, Context.MODE_PRIVATE);
        initParams();
        initFile();
        notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The defaults of empty strings and zero size mean no cached upgrade. A real version or URL
     * never equals them, so the first offer always resets state.
     */
    private void initParams() {
        currentVersion = preferences.getString(PRE_CURRENT_VERSION, "");
        fileLength = preferences.getLong(PRE_FILE_LENGTH, 0);
        downloadUrl = preferences.getString(PRE_DOWNLOAD_URL, "");
    }

    /**
     * Creates the directory and an empty file in advance so getDownloadedLength reads 0 instead of
     * failing. An IOException is only logged; download re-checks that the file exists before
     * writing.
     */
    private void initFile() {
        if (file == null) {
            File dir = new File(FileUtils2.getDataDir(context), "obbeTor");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, "upgrade.apk");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily creates one instance while holding a lock on a constant string. Only the first
     * caller's Context is kept; later arguments are ignored.
     */
    public static UpgradeManager getInstance(Context context) {
        synchronized (SYNC_GET_INSTANCE_KEY) {
            if (instance == null) {
                instance = new UpgradeManager(context);
            }
            return instance;
        }
    }

    /**
     * The clear action wipes the file and the stored state, then stops. Any other action whose
     * version or URL differs from the cached pair empties the file and stores the new pair with
     * size 0, so bytes of an older package are never resumed. Example: cached "3.4.0" and offered
     * "3.5.0" gives an empty file and a fresh download; identical values keep the partial file.
     */
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_CLEAR_CACHE.equals(action)) {
            clearData();
            return;
        }

        String newVersion = intent.getStringExtra(INTENT_KEY_NEW_VERSION);
        String downloadUrl = intent.getStringExtra(INTENT_KEY_DOWNLOAD_URL);

        // Precondition: the intent must carry a download URL extra, since equals is called on it.
        if (!currentVersion.equals(newVersion) || !downloadUrl.equals(this.downloadUrl)) {
            clearData();
            setParams(newVersion, 0, downloadUrl);
        }

        // Download starts a transfer that installs when done. Notify resumes a transfer without
        // auto-install if one was flagged as in progress earlier, and otherwise only posts the
        // new-version notice. Install uses the file already on disk.
        if (ACTION_SHOW_DOWNLOAD.equals(action)) {
            showDownloading(true);
        } else if (ACTION_SHOW_NOTIFY.equals(action)) {
            if (getHasDownloadingFlag()) {
                showDownloading(false);
            } else {
                showHasNew();
            }
        } else if (ACTION_SHOW_INSTALL.equals(action)) {
            install();
        }
    }

    // 提示有新版本
    private void showHasNew() {
        // Tapping sends ACTION_SHOW_DOWNLOAD with the stored version and URL. These equal the
        // cached pair, so the partial bytes on disk are kept.
        Notification notification = new Notification();
        notification.icon = R.drawable.small_icon;
        notification.tickerText = context.getString(R.string.notifation_new_app_found);
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        notification.contentView = NotificationUtils.createMsgNotificationView(context,
                context.getString(R.string.notifation_new_app_found));

        Intent intent = new Intent(context, EDJService.class);
        intent.setAction(ACTION_SHOW_DOWNLOAD);
        intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
        intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
        // Using the current time as the request code keeps each PendingIntent distinct, so Android
        // does not reuse an earlier one with stale extras; extras are not part of PendingIntent
        // matching.
        PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent,
                0);
        notification.contentIntent = pendingIntent;
        // Every notice here uses the same id, so each one replaces the previous upgrade
        // notification instead of stacking.
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, notification);
    }

    /**
     * A file whose length equals a nonzero stored total counts as complete. Example: fileLength
     * 5000000 and 5000000 bytes on disk means verify, optionally install, show the completion
     * notice, and make no network call. Otherwise the progress notice is shown and the transfer
     * runs synchronously on the calling thread.
     */
    private void showDownloading(boolean autoInstall) {
        this.autoInstall = autoInstall;
        if (getDownloadedLength() == fileLength && fileLength != 0) {
            // 已经下载完成
            if (!verifyDownloadedPackage()) {
                return;
            }
            if (autoInstall) {
                install();
            }
            showCompleted();
            return;
        }

        // Built once and kept in fields so updateProgress can keep changing the same RemoteViews.
        // Its tap intent carries no action or extras.
        if (updateProcessNotification == null) {
            updateProcessNotification = new Notification();
            updateProcessNotification.icon = R.drawable.small_icon;
            updateProcessNotification.tickerText = context.getString(R.string.update_title);
            updateProcessNotification.defaults = Notification.DEFAULT_LIGHTS;
            // 获取RemoteView
            updateView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
            updateView.setTextViewText(R.id.update_id_tvProcess,
                    String.format(context.getString(R.string.download_process), 0));
            updateView.setProgressBar(R.id.update_id_pbDownload, 100, 0, false);

            updateProcessNotification.contentView = updateView;

            Intent nullIntent = new Intent(context, EDJService.class);
            PendingIntent pi = PendingIntent.getService(context, (int) System.currentTimeMillis(), nullIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateProcessNotification.contentIntent = pi;
        }

        notifiManager.notify(UPGRADE_NOTIFICATION_ID, updateProcessNotification);
        beginDownload(autoInstall);
    }

    /**
     * Completion notice whose tap sends ACTION_SHOW_INSTALL; install checks the archive again at
     * that point. The second text set on update_id_tvProcess overrides the first, so that line
     * shows the 100 percent progress text.
     */
    private void showCompleted() {
        Notification completeNotification = new Notification();
        completeNotification.icon = R.drawable.small_icon;
        completeNotification.tickerText = context.getString(R.string.update_title);
        completeNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        RemoteViews completeView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        completeView.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_completed), 0));
        completeView.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_process), 100));
        completeView.setTextViewText(R.id.update_id_tvDescription, context.getString(R.string.download_completed));
        completeView.setProgressBar(R.id.update_id_pbDownload, 100, 100, false);
        completeNotification.contentView = completeView;

        Intent intent = new Intent(context, EDJService.class);
        intent.setAction(ACTION_SHOW_INSTALL);
        intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
        intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
        PendingIntent pi = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        completeNotification.contentIntent = pi;
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, completeNotification);
    }

    /**
     * Failure notice whose tap sends ACTION_SHOW_DOWNLOAD again. Because the file keeps what was
     * written, a retry resumes from its current length unless verification emptied it.
     */
    private void showFailed() {
        Notification notification = new Notification();
        notification.icon = R.drawable.small_icon;
        notification.tickerText = context.getString(R.string.notifation_new_app_failed);
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        notification.contentView = NotificationUtils.createMsgNotificationView(context,
                context.getString(R.string.notifation_new_app_failed));

        Intent intent = new Intent(context, EDJService.class);
        intent.setAction(ACTION_SHOW_DOWNLOAD);
        intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
        intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
        PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent,
                0);
        notification.contentIntent = pendingIntent;
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, notification);
    }

    /**
     * Runs on the UI thread because download posts it through ThreadUtils. It depends on
     * showDownloading having already created updateView and the progress notification. Defaults
     * are reset to lights only, so repeated updates make no sound.
     */
    private void updateProgress(int downloadPercent) {
        updateView.setTextViewText(R.id.update_id_tvProcess,
                String.format(context.getString(R.string.download_process), downloadPercent));
        updateView.setProgressBar(R.id.update_id_pbDownload, 100, downloadPercent, false);
        updateProcessNotification.contentView = updateView;
        updateProcessNotification.defaults = Notification.DEFAULT_LIGHTS;
        notifiManager.notify(UPGRADE_NOTIFICATION_ID, updateProcessNotification);
    }

    /**
     * The check-and-set happens under the lock, while registering and the transfer happen outside
     * it, so a concurrent caller returns at once. The receiver is registered before streaming so a
     * network drop can abort the transfer. The persisted flag lets a later ACTION_SHOW_NOTIFY
     * resume instead of only notifying.
     */
    private void beginDownload(boolean autoInstall) {
        synchronized (SYNC_DOWNLOADING_KEY) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        registerReceiver();
        setHasDownloadingFlag(true);
        download(downloadUrl, autoInstall);
    }

    /**
     * Requests only the missing tail of the file. Connecting and each socket read time out after
     * 10 seconds.
     */
    private void download(String url, boolean autoInstall) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            long downloadedLength = getDownloadedLength();
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            httpClient = new DefaultHttpClient(httpParameters);
            httpGet = new HttpGet(url);
            // Example: with 2048 bytes already on disk the header is "bytes=2048-", and the server
            // answers with the remaining bytes.
            httpGet.addHeader("Range", "bytes=" + downloadedLength + "-");

            Logger.d("UPGRADE", "url:" + url);

            HttpResponse response;
            try {
                response = httpClient.execute(httpGet);
            } catch (Exception e) {
                Logger.d("UPGRADE", "e:" + e.toString());
                throw e;
            }

            HttpEntity entity = response.getEntity();

            int code = response.getStatusLine().getStatusCode();
            // Both a full reply (200) and a partial reply (206) go through the size check below;
            // any other status shows the failure notice.
            if (code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT) {
                long contentLength = entity.getContentLength();

                // With nothing on disk, the server's content length becomes the stored total.
                if (downloadedLength == 0) {
                    // 服务端返回apk大小
                    setParams(currentVersion, contentLength, downloadUrl);
                }

                // 如果需要下载的文件长度和服务端返回下载的文件长度不一致，则说明服务端文件已经更新。
                // 需要重新下载
                if (fileLength != (contentLength + downloadedLength)) {
                    // Example: total 5000000 with 2000000 on disk expects a 3000000-byte reply. A
                    // different length means the server file changed, so the file is deleted and
                    // the download restarts from zero. On that nested call nothing is on disk, so
                    // the new length is stored and the check passes.
                    release();
                    if (file.exists()) {
                        file.delete();
                    }
                    download(url, autoInstall);
                    return;
                }

                InputStream content = entity.getContent();
                if (content != null) {
                    inputStream = new BufferedInputStream(content);
                    // Opened in append mode so new bytes follow those already on disk.
                    outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    long currentDownloadLength = 0;
                    // Progress is measured against the whole file. Example: 2000000 of 5000000
                    // starts at 40 percent. A UI update is posted only after a gain of at least
                    // one whole point, so there are at most about a hundred posts.
                    int prePercent = (int) (downloadedLength / (double) fileLength * 100);

                    while ((len = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                        currentDownloadLength += len;
                        final int percent = (int) ((downloadedLength + currentDownloadLength) / (double) fileLength * 100);
                        if (percent - prePercent >= 1) {
                            prePercent = percent;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(percent);
                                }
                            });
                        }
                    }
                    outputStream.flush();

                    // After the stream ends, the UI thread stops watching the network, verifies
                    // the archive, installs if asked, then shows completion. A failed verification
                    // has already posted the failure notice.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unregisterReceiver();
                            if (!verifyDownloadedPackage()) {
                                return;
                            }
                            if (autoInstall) {
                                install();
                            }
                            showCompleted();
                        }
                    });
                }
            } else {
                showFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailed();
        } finally {
            synchronized (SYNC_DOWNLOADING_KEY) {
                downloading = false;
            }
            release();
        }
    }

    /**
     * The receiver object is created once and reused across registrations. When connectivity is
     * lost during a transfer, release closes the stream so the blocked read throws and download
     * ends. When connectivity returns while idle, a new thread calls beginDownload, which resumes
     * from the file length with the remembered install choice.
     */
    private void registerReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;

            if (networkStatusReceiver == null) {
                networkStatusReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean isBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                        if (isBreak) {
                            if (downloading) {
                                release();
                                showFailed();
                            }
                        } else if (!downloading) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    beginDownload(autoInstall);
                                }
                            }).start();
                        }
                    }
                };
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.setPriority(1000);
            context.registerReceiver(networkStatusReceiver, filter);
        }
    }

    /**
     * Called after a finished transfer so connectivity changes no longer restart downloads.
     */
    private void unregisterReceiver() {
        if (receiverRegistered && networkStatusReceiver != null) {
            context.unregisterReceiver(networkStatusReceiver);
            receiverRegistered = false;
        }
    }

    // 释放下载资源
    private void release() {
        // Each resource is closed separately so one failure does not skip the rest. Aborting the
        // request and shutting down the connection manager unblock any read in progress. Nulling
        // the fields makes repeated calls harmless, which matters because the receiver, the size
        // check and the finally block can each call this.
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (httpGet != null) {
            httpGet.abort();
            httpGet = null;
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * Null becomes an empty string so later equals calls on the fields cannot throw. commit writes
     * synchronously, so the stored state survives if the process dies mid-download.
     */
    private void setParams(String currentVersion, long fileLength, String downloadUrl) {
        this.currentVersion = currentVersion == null ? "" : currentVersion;
        this.fileLength = fileLength;
        this.downloadUrl = downloadUrl == null ? "" : downloadUrl;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PRE_CURRENT_VERSION, this.currentVersion);
        editor.putString(PRE_DOWNLOAD_URL, this.downloadUrl);
        editor.putLong(PRE_FILE_LENGTH, fileLength);
        editor.commit();
    }

    /**
     * Persisted across restarts, unlike the in-memory downloading field; it is set when a transfer
     * begins and cleared only by clearData.
     */
    private boolean getHasDownloadingFlag() {
        return preferences.getBoolean(PRE_HAS_DOWNLOADING, false);
    }

    private void setHasDownloadingFlag(boolean hasDownloading) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRE_HAS_DOWNLOADING, hasDownloading);
        editor.commit();
    }

    /**
     * The file is deleted and recreated rather than left absent, so the resume offset reads 0 and
     * the file is ready for appending. The stored values are reset to their defaults afterward.
     */
    private void clearData() {
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setParams("", 0, "");
        setHasDownloadingFlag(false);
    }

    // 获取已经下载字节流长度
    private long getDownloadedLength() {
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    // 校验下载的apk与当前应用包名及签名一致，不一致时删除文件并提示失败
    private boolean verifyDownloadedPackage() {
        boolean matched = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive != null && context.getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0) {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                matched = Arrays.equals(archive.signatures, installed.signatures);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!matched) {
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            showFailed();
        }
        return matched;
    }

    // 安装
    private void install() {
        // Checks again because the file may have changed after the completion notice was posted.
        // NEW_TASK is needed to start an activity from a non-Activity context, and the
        // package-archive MIME type routes the file to the system installer.
        if (!verifyDownloadedPackage()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 本地apk文件
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Sends the "app.version.get" request and parses the reply in the listener. The callback runs
     * on the UI thread. A null result or a parse error is only logged, and the callback is not
     * called.
     */
    public static void check(final Action1<UpgradeInfo> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "app.version.get");

        AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                if (result != null) {
                    try {
                        final UpgradeInfo info = getUpgradeInfo(result.toString());
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.run(info);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forced takes precedence over optional. No upgrade clears the cache, which removes any
     * partial file and the in-progress flag.
     */
    public static void checkAndNotify(final Context context) {

        check(new Action1<UpgradeInfo>() {
            @Override
            public void run(UpgradeInfo info) {
                if (info.upgrade) {
                    if (info.isForced) {
                        notifyForcedUpdate(context, info);
                    } else {
                        notifyHasNew(context, info);
                    }
                } else {
                    notifyNoUpdate(context);
                }
            }
        });

    }

    private static void notifyNoUpdate(Context context) {
        Intent intent = new Intent(UpgradeManager.ACTION_CLEAR_CACHE);
        intent.setClass(context, EDJService.class);
        context.startService(intent);
    }

    private static void notifyHasNew(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(ACTION_SHOW_NOTIFY);
        intent.setClass(context, EDJService.class);
        intent.putExtra(UpgradeManager.INTENT_KEY_NEW_VERSION, upgradeInfo.newVersion);
        intent.putExtra(UpgradeManager.INTENT_KEY_DOWNLOAD_URL, upgradeInfo.downloadUrl);
        context.startService(intent);
    }

    /**
     * Marks the forced alert as shown, then opens a dialog that cannot be dismissed by back or
     * outside touch. Both buttons exit the app. Confirm first starts the download through
     * EDJService with auto-install. The Context must be able to host a dialog.
     */
    private static void notifyForcedUpdate(final Context context, final UpgradeInfo upgradeInfo) {

        AlertShowManager.getInstance().setShowedForceUpdateAlert(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final TextView txt = new TextView(context);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(15.0f);
        txt.setTextColor(Color.WHITE);
        txt.setText("e代驾已全面更新，请升级到最新版本");
        builder.setView(txt);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.commom_affirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(UpgradeManager.ACTION_SHOW_DOWNLOAD);
                intent.putExtra(UpgradeManager.INTENT_KEY_NEW_VERSION, upgradeInfo.newVersion);
                intent.putExtra(UpgradeManager.INTENT_KEY_DOWNLOAD_URL, upgradeInfo.downloadUrl);
                intent.setClass(context, EDJService.class);
                context.startService(intent);
                EDJApp.getInstance().exitApp();
            }
        });
        builder.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EDJApp.getInstance().exitApp();
            }
        });
        builder.create().show();
    }

    /**
     * The literal is returned only if looking up the installed package fails.
     */
    public static String getAppVersion() {
        String versionName = "3.3.0";
        try {
            PackageManager packageManager = EDJApp.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(EDJApp.getInstance().getPackageName(),
                    0);
            versionName = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionName;
    }

    /**
     * Expects an "appVersionAndroid" object holding "latest", "url" and "deprecated". An upgrade
     * is considered only when latest and url are both non-empty, and latest is recorded in
     * AppInfo. An installed version older than deprecated forces the upgrade; one older than
     * latest offers it. Example: installed 3.3.0, deprecated 3.2.0, latest 3.4.0 gives upgrade
     * true, forced false.
     */
    private static UpgradeInfo getUpgradeInfo(String version) throws Exception {

        UpgradeInfo result = new UpgradeInfo();
        result.upgrade = false;
        result.isForced = false;

        String deprecated = null;

        if (version != null) {

            JSONObject obj = new JSONObject(version);
            JSONObject ob = obj.getJSONObject("appVersionAndroid");

            result.newVersion = AppUtil.getJsonString(ob, "latest");
            result.downloadUrl = AppUtil.getJsonString(ob, "url");
            deprecated = AppUtil.getJsonString(ob, "deprecated");
        }

        if (!TextUtils.isEmpty(result.newVersion) && !TextUtils.isEmpty(result.downloadUrl)) {

            result.newVersion = result.newVersion.trim();

            AppInfo.setNewestVersion(result.newVersion);

            deprecated = deprecated.trim();
            String currtent_version = getAppVersion();

            if (isNewVersion(currtent_version, deprecated)) {
                result.upgrade = true;
                result.isForced = true;
            }

            if (isNewVersion(currtent_version, result.newVersion)) {
                result.upgrade = true;
            }
        }

        return result;
    }

    // 逐段比较版本号，服务器版本较新时返回true
    private static boolean isNewVersion(String client, String server) {
        boolean result = false;
        try {
            String[] ori = client.split("\\.");
            String[] tar = server.split("\\.");

            if (ori.length == 3) {
                ori = (client + ".0").split("\\.");
            }
            if (tar.length == 3) {
                tar = (server + ".0").split("\\.");
            }

            int len = tar.length;
            for (int i = 0; i < len; i++) {
                if (Integer.valueOf(ori[i]) > Integer.valueOf(tar[i])) {
                    return false;
                } else if (Integer.valueOf(ori[i]) < Integer.valueOf(tar[i])) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
}
