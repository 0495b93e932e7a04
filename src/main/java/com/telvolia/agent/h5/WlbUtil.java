/*
 * Stateless helpers for the H5 host: an external storage check, bitmap to Base64 JPEG, and MD5 as
 * hex. The two string helpers return an empty string instead of failing on null input.
 */
package com.telvolia.agent.h5;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public final class WlbUtil {
    /**
     * True only when external storage is mounted read-write; a read-only mount counts as not
     * available.
     */
    public static boolean isSDValiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // JPEG at quality 90, Base64 without line breaks; empty when there is no bitmap.
    public static String getBase64Img(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // Lower-case hex MD5 digest.
    public static String getMd5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
                // exactly two hex digits; for example -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null data, gives an empty string.
            return "";
        }
    }
}
