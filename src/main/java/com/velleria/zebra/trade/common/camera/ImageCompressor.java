/*
 * Loads and shrinks photo files. decodeSampled reads a file at a power-of-two reduction that keeps
 * its longest side at or above the limit. compress then scales that bitmap down to the exact limit
 * and writes it to dest. createOutputFile names the cache files the camera writes.
 */
package com.velleria.zebra.trade.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Shrinks photos for upload: longest side at most 1600 px, JPEG quality 80.
public class ImageCompressor {
    private static final int MAX_SIDE = 1600;

    public static File createOutputFile(Context context) {
        // The millisecond time keeps the names apart as long as two calls fall in different
        // milliseconds.
        return new File(context.getCacheDir(), "zebra_" + System.currentTimeMillis() + ".jpg");
    }

    public static Bitmap decodeSampled(File src, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
        int size = 1;
        // Doubles the sample size while half the current size is still at least maxSide. For
        // 4000×3000 and 1600: 4000/2 = 2000 ≥ 1600 gives size 2, then 4000/4 = 1000 stops, so the
        // decode is about 2000×1500.
        while (Math.max(opts.outWidth, opts.outHeight) / (size * 2) >= maxSide) {
            size *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = size;
        return BitmapFactory.decodeFile(src.getAbsolutePath(), decode);
    }

    public static void compress(File src, File dest) throws IOException {
        Bitmap bitmap = decodeSampled(src, MAX_SIDE);
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        // Finishes the reduction exactly: from 2000×1500, scale = 1600/2000 = 0.8 gives 1600×1200.
        // An image already within 1600 gets scale 1 and is not rescaled.
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        }
        FileOutputStream out = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // Closed in finally, so the file handle is released even when compress throws.
            out.close();
        }
    }
}
