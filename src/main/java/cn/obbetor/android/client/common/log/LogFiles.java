/*
 * Appends timestamped lines to per-name files and uploads every plain file in a folder through the
 * UpYun form API. Each file is deleted only when its upload returns a result. Writes are
 * serialized on the class lock. An upload can go through three routes: the upload service, a new
 * thread, or the caller's own thread via uploadOfflineLogs.
 */
package cn.obbetor.android.client.common.log;

import android.content.Intent;
import android.os.Environment;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.component.service.EDJUploadService;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Local log files: written line by line, uploaded to the "clientlog" bucket and then deleted. */
public class LogFiles {

    /**
     * Computed once, at class load, from the external storage root.
     */
    public static final String BASE_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.obbetor.android.client";
    public static final String LOG_DIR = BASE_DIR + "/log";

    private static final String BUCKET = "clientlog";
    private static final String OPERATOR = "YOUR_UPYUN_FORM_API_SECRET";

    /**
     * Synchronized on the class so that concurrent callers append whole lines rather than
     * interleaved fragments.
     */
    public static synchronized void write(String dir, String fileName, String msg) {
        File folder = new File(dir);
        // If the folder is missing and cannot be created, the line is dropped silently.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // A line reads as "yyyy-MM-dd HH:mm:ss msg", using the device's current time.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // The second constructor argument true opens the file in append mode; try-with-resources
        // closes the writer even when the write throws.
        try (FileWriter writer = new FileWriter(new File(folder, fileName), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (Exception e) {
            // Logger.w prints even in release builds, so write failures stay visible.
            Logger.w("LogFiles", "write failed: " + e);
        }
    }

    /** Asks the upload service to send the offline logs. */
    public static void upload() {
        Intent intent = new Intent(EDJApp.getInstance(), EDJUploadService.class);
        intent.setAction(EDJUploadService.ACTION_UPLOAD_OFFLINE_LOG);
        EDJApp.getInstance().startService(intent);
    }

    /**
     * The upload loop runs on a new thread, so the caller does not wait for the transfers.
     */
    public static void upload(final String dir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadDir(dir);
            }
        }).start();
    }

    /**
     * Unlike upload(dir), this runs the whole loop on the calling thread.
     */
    public static void uploadOfflineLogs() {
        uploadDir(LOG_DIR);
    }

    private static void uploadDir(String dir) {
        // listFiles returns null when the path is missing or not a directory; nothing is uploaded
        // then.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        // Subfolders are skipped, not walked into.
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            try {
                // The policy expiry is in seconds: now plus 50000 s, roughly 13.9 hours.
                long expiration = System.currentTimeMillis() / 1000 + 50000;
                // For a file Order.txt this gives "/<upload path>/offlineLog/Order.txt" on the
                // server.
                String serverPath = File.separator + EDJUploadService.getUploadPath() + File.separator + "offlineLog"
                        + File.separator + file.getName();
                String policy = UpYunUtils.makePolicy(serverPath, expiration, BUCKET);
                // The form signature is taken over the policy joined to the operator constant by
                // "&".
                String signature = UpYunUtils.signature(policy + "&" + OPERATOR);
                // A null result keeps the file, so it is tried again on the next upload.
                if (Uploader.upload(policy, signature, BUCKET, file.getPath()) != null) {
                    file.delete();
                }
            } catch (Exception e) {
                Logger.w("LogFiles", "upload failed: " + e);
            }
        }
    }
}
