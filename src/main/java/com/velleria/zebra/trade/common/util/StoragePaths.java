package com.velleria.zebra.trade.common.util;

import android.os.Environment;

public class StoragePaths {
    // The library's folder on external storage.
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zebra";
}
