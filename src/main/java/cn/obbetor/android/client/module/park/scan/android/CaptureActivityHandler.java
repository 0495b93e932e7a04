/*
 * Runs one scan session on the capture screen's thread. The constructor starts the decode thread
 * and the camera preview, then asks for the first frame. The camera sends frames to the decode
 * thread, which answers this handler with decode_succeeded, whose Result goes to handleDecode, or
 * decode_failed, which requests another frame. quitSynchronously ends the session: it stops the
 * preview, tells the decode thread to quit and waits briefly for it.
 */
package cn.obbetor.android.client.module.park.scan.android;

import android.os.Handler;
import android.os.Message;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.ui.activity.CaptureActivity;
import cn.obbetor.android.client.order.park.scan.camera.CameraManager;
import cn.obbetor.android.client.park.decode.DecodeThread;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

/** Runs the scan on the screen's thread: asks the camera for frames until the decode thread reads a code. */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    /**
     * Cleared by quitSynchronously so messages arriving after the quit are ignored.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet, null);
        decodeThread.start();
        cameraManager.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        // The frame is delivered straight to the decode thread's handler as R.id.decode, and the
        // overlay is redrawn for the new attempt.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        activity.refreshViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            // No new frame is requested after a success, so the preview keeps running but decoding
            // stops here.
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            requestFrame();
        }
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms; if interrupted, it goes on without the thread having ended.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // leave the thread to end on its own
        }
        // Drops results the decode thread queued before it quit, so none reach the activity after
        // shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
