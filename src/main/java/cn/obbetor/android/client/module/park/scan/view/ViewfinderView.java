/*
 * Draws the scanner overlay: four translucent rectangles around CameraManager's framing rectangle
 * and a scan line that moves down inside it and wraps. Each draw schedules a redraw of the frame
 * area 30 ms later, so the line keeps moving while the view is shown. Nothing is drawn until
 * setCameraManager is called and a framing rectangle exists.
 */
package cn.obbetor.android.client.module.park.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.order.park.scan.camera.CameraManager;

/** Overlay of the QR scanner: darkens all but the framing rectangle and sweeps a line through it. */
public class ViewfinderView extends View {

    private static final long FRAME_DELAY_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) return;
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        paint.setColor(0xff3d94d3);
        // The line moves 6 px per frame and wraps at the frame height: with a height of 300 it
        // returns to the top after 50 frames, about 1.5 s at 30 ms each. Math.max keeps an empty
        // frame from causing a modulo by zero.
        lineOffset = (lineOffset + 6) % Math.max(frame.height(), 1);
        int y = frame.top + lineOffset;
        canvas.drawRect(frame.left + 4, y - 1, frame.right - 4, y + 2, paint);
        // Only the frame rectangle is invalidated, so the dark surround is not redrawn on each
        // step.
        postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
