/*
 * Sorts a material into IMAGE, VIDEO or UNKNOWN by the extension at the end of its file name.
 */
package com.jk.ad.utils;

import java.util.Locale;

/** Tells an ad material's kind from its file name. */
public class AdTypeUtils {
    public static final int UNKNOWN = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    public static int getType(String fileName) {
        // Locale.US makes lower-casing the same on every device, so "AD.JPG" matches. fileName
        // must not be null, and a URL with a query ends in that query, so pass the output of
        // FileUtils.getFileName; for example, "clip.mp4" gives VIDEO.
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
                || name.endsWith(".webp") || name.endsWith(".bmp")) {
            return IMAGE;
        }
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv") || name.endsWith(".webm")
                || name.endsWith(".mov")) {
            return VIDEO;
        }
        return UNKNOWN;
    }
}
