/*
 * Static helpers that ask the input method service to show or hide the keyboard for a view, plus
 * one keyboard height shared across the process.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Shows and hides the soft keyboard; its height is the last one measured, or a third of the screen.
public class SoftKeyBoardUtil {
    private static int softKeyBoardHeight;

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(View view) {
        // The view takes focus first because the keyboard is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setSoftKeyBoardHeight(int height) {
        // Zero or negative heights are ignored, so a bad measurement never replaces a stored one.
        if (height > 0) {
            softKeyBoardHeight = height;
        }
    }

    public static int getSoftKeyBoardHeight() {
        if (softKeyBoardHeight > 0) {
            return softKeyBoardHeight;
        }
        // Fallback when no height has been stored; a screen 1920px high gives 640.
        return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels / 3;
    }
}
