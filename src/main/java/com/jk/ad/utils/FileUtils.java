package com.jk.ad.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Material file names: from a URL, and those already stored in a folder. */
public class FileUtils {

    /** The last path segment of the URL, without query or fragment. */
    public static String getFileName(String url) {
        if (url == null) return "";
        String s = url;
        int cut = s.indexOf('?');
        if (cut >= 0) s = s.substring(0, cut);
        cut = s.indexOf('#');
        if (cut >= 0) s = s.substring(0, cut);
        return s.substring(s.lastIndexOf('/') + 1);
    }

    public static List<String> getFileNameList(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) names.add(f.getName());
            }
        }
        return names;
    }
}
