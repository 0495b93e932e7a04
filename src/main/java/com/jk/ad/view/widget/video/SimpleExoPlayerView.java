/*
 * Keeps a SurfaceView centred in a frame and resizes it to the video's shape once the player
 * reports the video size. The listener stores that size and requests a layout, and onMeasure then
 * scales the surface for the chosen mode. Until setPlayer is called the size stays unknown, and
 * the surface keeps its constructor layout.
 */
package com.jk.ad.view.widget.video;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Shows a player's video on a surface, sized by the resize mode: 0 fit inside, 3 fill (stretch),
 * 4 zoom (cover, cropping).
 */
public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private int resizeMode;
    private int videoWidth;
    private int videoHeight;

    public SimpleExoPlayerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayer(SimpleExoPlayer player) {
        player.setVideoSurfaceView(surfaceView);
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Multiplying by the pixel aspect ratio gives the width in square pixels, so video
                // with non-square pixels keeps its shape.
                videoWidth = (int) (width * pixelWidthHeightRatio);
                videoHeight = height;
                requestLayout();
            }
        });
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Mode 3, an unknown video size or an unmeasured frame all return with the surface at its
        // current size.
        if (resizeMode == 3 || videoWidth <= 0 || videoHeight <= 0 || w == 0 || h == 0) return;
        float scaleFit = Math.min((float) w / videoWidth, (float) h / videoHeight);
        float scaleZoom = Math.max((float) w / videoWidth, (float) h / videoHeight);
        // Every mode except 4 uses the fit scale. For example, a 1000x500 frame and a 1920x1080
        // video give a fit scale of about 0.463 and a zoom scale of about 0.521: fit yields
        // 888x500, and zoom yields about 1000x562, which the frame crops.
        float scale = resizeMode == 4 ? scaleZoom : scaleFit;
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        int sw = (int) (videoWidth * scale);
        int sh = (int) (videoHeight * scale);
        if (lp.width != sw || lp.height != sh) {
            lp.width = sw;
            lp.height = sh;
            surfaceView.setLayoutParams(lp);
            // Measures again so the surface's new size takes effect in this pass; the check above
            // skips this when nothing changed.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
