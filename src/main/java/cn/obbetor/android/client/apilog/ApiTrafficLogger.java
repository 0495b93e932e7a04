/*
 * Records network traffic for each API call and writes logs about it. recordApiCall stores each
 * call's byte counters as an ApiRecord row and adds the deltas to one ApiSummary row per method
 * through ActiveAndroid. writeAllAnalysis later dumps both tables as text. Free-form lines collect
 * in a shared StringBuffer through appendLog and reach apilog.txt once flushIfFull finds it over
 * the threshold, or when flushLog is called. All three files sit in a netTraffic directory under
 * FileUtils2's data directory, which createLogFile makes on demand.
 */
package cn.obbetor.android.client.apilog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.FileUtils2;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApiTrafficLogger {

    /**
     * Flush threshold in characters: 5 * 1024 = 5120. flushIfFull writes only when the buffer is
     * strictly longer, so 5120 characters stay buffered and 5121 are written.
     */
    private static final int MAX_BUFFER_SIZE = 5 * 1024;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("");
    private static final String TRAFFIC_DIR = "" + File.separator + "netTraffic";

    public static ApiTrafficLogger instance;

    /**
     * Holds pending text for apilog.txt. It is cleared only after writeLogLine returns, in
     * flushLog or flushIfFull.
     */
    public StringBuffer buffer;

    public ApiTrafficLogger() {
        buffer = new StringBuffer();
    }

    public static ApiTrafficLogger getInstance() {
        if (instance == null) {
            instance = new ApiTrafficLogger();
        }

        return instance;
    }

    /**
     * Both wrappers return TrafficStats' cumulative byte count for the uid since boot, or
     * TrafficStats.UNSUPPORTED where the device does not track it.
     */
    public static long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    public static long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * Returns the package's uid, or -1 when the package manager does not know the name. The lookup
     * flag does not affect the uid.
     */
    public static int getAppUid(Context context, String packageName) {
        int uid = -1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                                                                                  PackageManager.GET_ACTIVITIES);
            Logger.d("", "" + info.uid, new Object[0]);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Does nothing when the ApiSummary table is empty. Otherwise it builds a tab-separated table,
     * a header then one toString line per row, and passes it with a date-and-milliseconds prefix
     * to FileUtils2.writeFile.
     */
    private void writeSummaryFile(Context context) {
        List<ApiSummary> records = new Select().from(ApiSummary.class).execute();
        if (records == null || records.size() == 0) {
            return;
        }
        File logDir = new File(FileUtils2.getDataDir(context) + File.separator + TRAFFIC_DIR);
        File logFile = new File(logDir, "apiAnalysis.txt");
        // A creation failure is only printed, and the write still targets the same path.
        if (!logFile.exists()) {
            try {
                logFile = this.createLogFile(context, "apiAnalysis.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String prefix = DATE_FORMAT.format(new Date()) + ",timestamp=" + System.currentTimeMillis();

        StringBuffer sb = new StringBuffer();
        sb.append("method \t tx \t rx \t total \t count \t tx_average \t rx_average \t average \t time_start \t time_end\n");
        for (ApiSummary summary : records) {
            sb.append(summary.toString() + "\n");
        }
        FileUtils2.writeFile(logFile.getAbsolutePath(),
                     String.format("",
                                   prefix,
                                   sb.toString()));
    }

    /**
     * Follows the same flow as writeSummaryFile, but for the per-call ApiRecord rows and
     * apiAnalysisRecord.txt.
     */
    private void writeRecordFile(Context context) {
        List<ApiRecord> records = new Select().from(ApiRecord.class).execute();
        if (records == null || records.size() == 0) {
            return;
        }
        File logDir = new File(FileUtils2.getDataDir(context) + File.separator + TRAFFIC_DIR);
        File logFile = new File(logDir, "apiAnalysisRecord.txt");
        if (!logFile.exists()) {
            try {
                logFile = this.createLogFile(context, "apiAnalysisRecord.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String prefix = DATE_FORMAT.format(new Date()) + ",timestamp=" + System.currentTimeMillis();

        StringBuffer sb = new StringBuffer();
        sb.append("");
        for (ApiRecord r : records) {
            sb.append(r.toString() + "\n");
        }
        FileUtils2.writeFile(logFile.getAbsolutePath(), String.format("",
                                                                   prefix,
                                                                   sb.toString()));
    }

    /**
     * Creates the netTraffic directory and then the named file when either is missing. The boolean
     * results are not checked, and an IOException from createNewFile reaches the caller.
     */
    private File createLogFile(Context context, String filename) throws IOException {
        File logRoot = new File(FileUtils2.getDataDir(context) + File.separator + TRAFFIC_DIR);
        if (!logRoot.exists()) {
            logRoot.mkdirs();
        }

        File logFile = new File(logRoot, filename);
        if (!logFile.exists()) {
            // there may be exception while creating file
            logFile.createNewFile();
        }

        return logFile;
    }

    /**
     * Checks the threshold before appending, so the text added now is written by a later call.
     * Example: with 5000 characters buffered, appending 500 leaves 5500, and the next appendLog
     * flushes those 5500 before adding its own text.
     */
    public StringBuffer appendLog(String log) {
        this.flushIfFull(BaseApplication.getGlobalContext());
        return this.buffer.append(log);
    }

    /**
     * Writes everything buffered in one writeLogLine call, then clears the buffer. When the buffer
     * is empty or context is null, nothing is written and the text is kept.
     */
    public void flushLog(Context context) {
        if (this.buffer.length() > 0 && context != null) {
            this.writeLogLine(context, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }

    }

    public void flushIfFull(Context context) {
        if (this.buffer.length() > MAX_BUFFER_SIZE && context != null) {
            this.writeLogLine(context, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }

    }

    private List<ApiRecord> newRecordList() {
        return new ArrayList<ApiRecord>();
    }

    /**
     * Writes the per-call file before the summary file. Each is skipped on its own when its table
     * is empty.
     */
    public void writeAllAnalysis(Context context) {
        writeRecordFile(context);
        writeSummaryFile(context);
    }

    public void writeLogLine(Context context, String line) {
        File logDir = new File(FileUtils2.getDataDir(context) + File.separator + TRAFFIC_DIR);
        File logFile = new File(logDir, "apilog.txt");
        if (!logFile.exists()) {
            try {
                logFile = this.createLogFile(context, "apilog.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String prefix = DATE_FORMAT.format(new Date()) + ",timestamp=" + System.currentTimeMillis();
        FileUtils2.writeFile(logFile.getAbsolutePath(), String.format("",
                                                                   prefix,
                                                                   line));
    }

    /**
     * Saves the raw counters as a new ApiRecord, then updates or creates the ApiSummary whose
     * method column equals canonical. Deltas are after minus before: tx0 = 1000, tx1 = 1500, rx0 =
     * 2000, rx1 = 2600 give 500 bytes sent and 600 received.
     */
    public void recordApiCall(String canonical, String url, long tx0, long rx0, long tx1, long rx1) {
        ApiRecord record = new ApiRecord(canonical, url, tx0, rx0, tx1, rx1);
        record.save();

        ApiSummary summary = new Select().from(
                ApiSummary.class).where("method = ?", canonical).executeSingle();

        // The first call for a method starts a summary from these deltas; later calls add theirs
        // through update.
        if (summary == null) {
            summary = new ApiSummary(canonical, tx1 - tx0, rx1 - rx0, url);
        } else {
            summary.update(tx1 - tx0, rx1 - rx0, url);
        }
        summary.save();
    }

}
