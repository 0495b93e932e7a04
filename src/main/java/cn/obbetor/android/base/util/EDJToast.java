/*
 * Shows toasts through one shared static Toast, so a new message replaces the text of the toast
 * already shown instead of queuing another one. The first call creates it from the application
 * context. Later calls only swap its text and show it again, so only the duration given on that
 * first call takes effect.
 */
package cn.obbetor.android.base.util;

import android.content.Context;
import android.widget.Toast;

public class EDJToast {
	public static Toast mToast;

	public static void showToast(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence text, int duration) {
	    // Creating from the application context keeps the long-lived static toast from holding on
	    // to the calling Activity.
	    if (mToast == null) {
	        mToast = Toast.makeText(context.getApplicationContext(), text, duration);
	    } else {
	        setText(text);
	    }
	    mToast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
	    // Same create-or-reuse rule as the text overload, with the text taken from a string
	    // resource.
	    if (mToast == null) {
	        mToast = Toast.makeText(context.getApplicationContext(), resId, duration);
	    } else {
	        setText(resId);
	    }
	    mToast.show();
	}

	private static void setText(CharSequence text) {
	    if (mToast != null) {
	        mToast.setText(text);
	    }
	}

	private static void setText(int resId) {
	    if (mToast != null) {
	        mToast.setText(resId);
	    }
	}
}
