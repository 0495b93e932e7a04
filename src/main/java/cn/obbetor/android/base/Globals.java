/*
 * Shared handler on the main looper for posting work to the UI thread.
 */
package cn.obbetor.android.base;

import android.os.Handler;
import android.os.Looper;

public interface Globals {
    Handler UI_HANDLER = new Handler(Looper.getMainLooper());
}
