/*
 * Runs on the decode thread's looper and turns camera preview frames into barcode results for the
 * capture activity. A decode message carries one frame; its luminance bytes are rotated ninety
 * degrees to match portrait orientation, decoded with a MultiFormatReader that is configured once
 * and reused, and the outcome is posted to the activity's handler as success, with a JPEG
 * thumbnail, or as failure. A quit message stops the looper, and messages that arrive afterwards
 * are ignored.
 */
package cn.obbetor.android.client.park.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.ui.activity.CaptureActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports the result to the capture activity's handler.
 */
public final class DecodeHandler extends Handler {


	private final CaptureActivity activity;
	private final MultiFormatReader reader;
	/**
	 * Cleared on quit so any frames still queued behind the quit message are dropped.
	 */
	private boolean running = true;

	DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		// Hints are set once here so they are not applied again for every frame.
		reader.setHints(hints);
		this.activity = activity;


	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case R.id.decode:

			// The message must carry the frame bytes in obj, the frame width in arg1 and the
			// height in arg2.
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			running = false;
			// This handler was created on the decode thread, so myLooper is that thread's looper,
			// and quitting it makes Looper.loop return and ends DecodeThread.run.
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode the data within the viewfinder rectangle. For efficiency, reuse the same reader objects from one decode to the next.
	 *
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decodeFrame(byte[] data, int width, int height) {

		// 竖屏状态，手机顺时针旋转90度，data  width和height都要发生变化
		byte[] newData = new byte[data.length];
		// Only the first width*height bytes, the luminance plane, are copied. Source pixel (x, y)
		// moves to row x, column height-1-y of an image height wide: with width 4 and height 3,
		// index 0 (0,0) lands at 2, and index 9 (1,2) lands at 3.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				newData[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// 高度和宽度需要变换
		PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(newData, height, width);

		Result rawResult = null;
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = reader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// Runs whether decoding succeeded or threw, so no state from this frame carries
				// into the next.
				reader.reset();
			}
		}

		// If the activity has no handler, the result is dropped and nothing is sent.
		Handler handler = activity.getHandler();
		if (rawResult != null) {
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				putThumbnail(source, bundle);
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.decode_failed);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Renders the source thumbnail into an ARGB bitmap, stores it as JPEG at quality 50, and
	 * stores the thumbnail-to-source width ratio; for example, a 240-pixel thumbnail of a
	 * 480-pixel source gives 0.5.
	 */
	private static void putThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {

		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		Bitmap bitmap2 = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap2.compress(Bitmap.CompressFormat.JPEG, 50, os);
		bundle.putByteArray(DecodeThread.BARCODE_BITMAP, os.toByteArray());
		bundle.putFloat(DecodeThread.BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
	}

}
