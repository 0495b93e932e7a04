/*
 * Owns the background thread that decodes barcodes; it merges the hint settings, then starts a
 * looper whose DecodeHandler receives preview frames. Callers on other threads get that handler
 * through getHandler, which waits on a latch until run has created it, so frames can be sent right
 * after the thread starts.
 */
package cn.obbetor.android.client.park.decode;

import android.os.Handler;
import android.os.Looper;

import cn.obbetor.android.client.module.park.ui.activity.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程
 */
public final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";
	public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

	private final CaptureActivity activity;
	private final Map<DecodeHintType, Object> hints;
	private Handler handler;
	/**
	 * Counted down once, when the handler exists; getHandler waits on it.
	 */
	private final CountDownLatch handlerLatch;

	public DecodeThread(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet, ResultPointCallback resultPointCallback) {

		this.activity = activity;
		handlerLatch = new CountDownLatch(1);

		// Base hints are copied first, so the formats, character set and callback set below
		// replace any base entries with the same keys; the character set is added only when one is
		// given.
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}

		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

	}

	/**
	 * Blocks until run has created the handler; if the wait is interrupted first, this can return
	 * null.
	 */
	public Handler getHandler() {
		try {
			handlerLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare must come before the handler is built, because a Handler binds to the current
		// thread's looper; the latch is released only after the field is assigned, and loop then
		// blocks until a quit message stops it.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerLatch.countDown();
		Looper.loop();
	}

}
