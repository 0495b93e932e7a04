/*
 * Keeps one opened camera and a previewing flag, so repeated start or stop calls do nothing, and
 * its state methods are synchronized on this object. A caller opens the camera on a surface,
 * starts the preview, then requests frames one at a time. Each frame reaches a Handler and is
 * cropped by buildLuminanceSource to the centred square, scaled from screen pixels to frame
 * pixels.
 */
package cn.obbetor.android.client.order.park.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/** The back camera of the QR scanner: its preview in portrait and the square where codes are read. */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point previewSize;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * An already open camera is reused, so calling this again only rebinds the surface; an
     * IOException is thrown when no camera is found.
     */
    public synchronized void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
        // This is the preview size as the camera reports it; the 90-degree display rotation does
        // not change it, and it becomes arg1 and arg2 of frame messages.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Cleared so that startPreview works again after a new openCamera.
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what, with its width and height as arg1 and arg2. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // The callback is one-shot, so each call yields at most one frame and the receiver
            // must ask again for the next.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    if (handler != null && previewSize != null) {
                        handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** A square of 5/8 of the screen's shorter side, in the middle of the screen. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For example, a 1080x1920 screen gives size 675, left 202 and top 622, so Rect(202,
            // 622, 877, 1297); the result is kept and reused on later calls.
            int size = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - size) / 2;
            int top = (dm.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /** The part of a portrait frame (width x height) that lies under the framing square. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            return null;
        }
        // Scales screen coordinates to frame coordinates on each axis; for example, that square on
        // a 720x1280 frame gives left 134, top 414, w 450 and h 450, and the min calls keep the
        // crop inside the frame.
        int left = frame.left * width / dm.widthPixels;
        int top = frame.top * height / dm.heightPixels;
        int w = Math.min(frame.width() * width / dm.widthPixels, width - left);
        int h = Math.min(frame.height() * height / dm.heightPixels, height - top);
        if (w <= 0 || h <= 0) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }
}
