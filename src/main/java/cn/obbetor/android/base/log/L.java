/*
 * Info logging under one fixed tag; without arguments, the text is not run through String.format.
 */
package cn.obbetor.android.base.log;

import android.util.Log;

public class L {
    private static final String TAG = "obbetor";

    public static void i(String format, Object... args) {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
