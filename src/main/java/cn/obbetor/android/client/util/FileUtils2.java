package cn.obbetor.android.client.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.obbetor.android.client.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's folders and small file reads and writes. */
public class FileUtils2 {

    private static final String TAG = "FileUtils2";

    /** External storage when mounted, otherwise the app's files folder. */
    public static String getRootDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return context.getFilesDir().getPath();
    }

    /** Where downloads (the update APK) go. */
    public static String getStorageDir(Context context) {
        return getRootDir(context);
    }

    /** The app's private data folder, external when available. */
    public static String getDataDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    public static String getCrashLogDir(Context context) {
        File dir = new File(getDataDir(context), "crash");
        return dir.exists() || dir.mkdirs() ? dir.getPath() : null;
    }

    /** One file per crash, named after the user (phone) and the time. */
    public static void saveCrashLog(Context context, String userType, String report) {
        String dir = getCrashLogDir(context);
        if (dir == null) return;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        writeFile(dir + File.separator + userType + "_" + time + ".txt", report);
    }

    /** Copies the stream into RideApp/name under the root folder (the map style file). */
    public static void saveFile(Context context, String name, InputStream in) throws Exception {
        File dir = new File(getRootDir(context), "RideApp");
        if (!dir.exists() && !dir.mkdirs()) return;
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /** Copies the stream to AppInfo.BASE_DATA_DIR/obbeTor/name, where the installer intent of RechargeDetail reads it. */
    public static void writeToSdcard(String name, InputStream in) throws java.io.IOException {
        File file = new File(cn.obbetor.android.client.AppInfo.BASE_DATA_DIR + File.separator + "obbeTor", name);
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) throw new java.io.IOException("cannot create " + parent);
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /** Appends the text to the file, creating it and its folder. */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content);
        } catch (Exception e) {
            Logger.w(TAG, "write " + path + " failed: " + e);
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            Logger.w(TAG, "read " + path + " failed: " + e);
            return null;
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    /** The file path behind a picked Uri (file: or content:), or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            Logger.w(TAG, "path of " + uri + " failed: " + e);
        }
        return null;
    }
}
