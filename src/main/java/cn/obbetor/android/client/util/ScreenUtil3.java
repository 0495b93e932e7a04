/*
 * Holds screen size, orientation and density in static fields that callers fill through
 * setScreenInfo or setScreenSize. Until then the sizes read 0 and density reads 1. Two helpers
 * read values straight from a Context's resources.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil3 {

	/**
	 * 默认密度
	 * */
	private static float density = 1;
	private static int height;
	private static boolean landscape;
	private static int width;


	public static float getDensity() {
		return density;
	}

	public static int getScreenHeight() {
		return height;
	}

	public static int getScreenWidth() {
		return width;
	}

	public static boolean isLandscape() {
		return landscape;
	}

	/**
	 * Example: 1080 by 1920 gives a short side of 1080, which is over 400, so true. Before any
	 * set, both sides are 0, so false.
	 */
	public static boolean isLargeScreen() {

        // 仅以短边判断是否是大屏。
        return Math.min(width,height) > 400;

	}

	public static void setScreenInfo(int width, int height, float density) {
		ScreenUtil3.density = density;
		ScreenUtil3.setScreenSize(width, height);
	}

	public static void setScreenSize(int width, int height) {

		ScreenUtil3.width = width;
		ScreenUtil3.height = height;
		// A square screen counts as portrait.
		if (width > height) {
			ScreenUtil3.landscape = true;
		} else {
			landscape = false;
		}
	}



	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getNavigationBarHeight(Context context) {
		if (context == null) return 0;
		// Returns 0 when the system dimen is not found.
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
