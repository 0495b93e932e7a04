/*
 * Static helpers that turn an image Uri into a file path, decode the image downsampled so its
 * shorter side stays near a requested length, and write a Bitmap back out as JPEG. resizeBitmap is
 * the entry point the photo fragment uses; it wraps reduceImage and turns any error into a null
 * result.
 */
package com.telvolia.agent.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WlbPhotoUtil {
    /**
     * 图片压缩工具类 将图片按最小边的长度进行比例压缩到指定长度，比如长700，适合需要按大小上传的图片上传
     *
     * @param pathName 要压缩的图片路径
     * @param sideLen  最小边的长度
     * @return 压缩后的图片
     */
    public static Bitmap reduceImage(String pathName, int sideLen) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // A bounds-only decode reads width and height without allocating pixels.
        BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;
        int w = opts.outWidth;
        int h = opts.outHeight;
        int size = 1;
        if (w <= 0 || h <= 0) {
            // Unknown dimensions fall back to a fixed sample size of 3.
            size = 3;
        } else {
            // Halves while both halves stay at least sideLen; for example, 3000x2000 with sideLen
            // 700 passes once (1500 and 1000) and then stops at 500, giving size 2 and about
            // 1500x1000.
            while (w / 2 >= sideLen && h / 2 >= sideLen) {
                w /= 2;
                h /= 2;
                size *= 2;
            }
        }
        BitmapFactory.Options tempOpts = new BitmapFactory.Options();
        tempOpts.inSampleSize = size;
        return BitmapFactory.decodeFile(pathName, tempOpts);
    }

    public static Bitmap resizeBitmap(Context context, Uri uri, int reqSize) {
        Bitmap bitmap = null;
        try {
            String pathName = WlbUriUtil.getAbsolutePath(uri, context);
            if (TextUtils.isEmpty(pathName)) {
                // When no absolute path can be resolved, the Uri's own path is tried, which fits
                // file Uris such as the camera's.
                pathName = uri.getPath();
            }
            bitmap = WlbPhotoUtil.reduceImage(pathName, reqSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static boolean saveBitmap2File(Bitmap bitmap, File saveFile) {
        boolean result = false;
        // Returns false without writing when the bitmap is null or external storage is
        // unavailable.
        if (bitmap == null || !WlbUtil.isSDValiable()) {
            return result;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
            }
            result = true;
        } catch (Exception e) {
            // On an exception the partly written file is deleted and the method returns false.
            saveFile.delete();
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
