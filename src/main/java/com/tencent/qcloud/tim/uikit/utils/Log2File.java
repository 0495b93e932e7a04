/*
 * Appends timestamped log lines to a file under the app's external files directory. init must run
 * first, because it fixes the folder and a file name stamped with the start time; until then every
 * write is dropped without notice. The five level methods all tag their lines ImLog and feed one
 * synchronized writer. For each call, that writer creates the folder if needed, opens the file in
 * append mode, writes one line and closes the file.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log2File {

    private static final char VERBOSE = 'v';

    private static final char DEBUG = 'd';

    private static final char INFO = 'i';

    private static final char WARN = 'w';

    private static final char ERROR = 'e';

    private static String TAG = "LogToFile";

    private static String IM_TAG = "ImLog";

    //log日志存放路径
    private static String logPath = null;
    //log日志名字格式
    private static String fileName = null;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private static String getFilePath(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    /**
     * Each call starts a new file whose name carries the current time, so later writes go there
     * instead of to the earlier file.
     */
    public static synchronized void init(Context context) {
        logPath = getFilePath(context) + "/im/Logs";
        fileName = logPath + "/log_" + dateFormat.format(new Date()) + ".log";
    }
    /**
     * Send a {@link #VERBOSE} log message.
     */
    public static void v(String msg) {
        writeToFile(VERBOSE, IM_TAG, msg);
    }

    public static void d(String msg) {
        writeToFile(DEBUG, IM_TAG, msg);
    }


    public static void i(String msg) {
        writeToFile(INFO, IM_TAG, msg);
    }


    public static void w(String msg) {
        writeToFile(WARN, IM_TAG, msg);
    }


    public static void e(String msg) {
        writeToFile(ERROR, IM_TAG, msg);
    }


    /**
     * Synchronized on the class like init, so the shared date format and the path fields are never
     * used by two threads at once.
     */
    private static synchronized void writeToFile(char type, String tag, String msg) {
        if (null == logPath) {
            return;
        }
        File file = null;
        BufferedWriter bufWriter = null;
        // A line holds the time, the level letter, the tag and the message, separated by spaces;
        // for example, i("hello") gives the timestamp followed by i ImLog hello.
        String log = dateFormat.format(new Date()) + " " + type + " " + tag + " " + msg + "\n";// log日志内容
        //如果文件夹不存在，则新建文件夹
        file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true)));
            bufWriter.write(log);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
