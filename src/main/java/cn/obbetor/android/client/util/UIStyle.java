package cn.obbetor.android.client.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class UIStyle
{
    /**
     * Must run before setContentView; requestWindowFeature throws once the content view exists.
     */
    public static void setFullWindowStyle(Activity activity) {
        // No title bar, progress indicator enabled, soft keyboard kept hidden
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.requestWindowFeature(Window.FEATURE_PROGRESS);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
