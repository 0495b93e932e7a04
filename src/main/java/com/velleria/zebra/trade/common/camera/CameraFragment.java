/*
 * Runs a live camera preview on a SurfaceView it builds itself. The camera is opened when the
 * surface is created and released when the surface or the view goes away. A capture writes the
 * JPEG bytes to a new cache file, keeps it as the current photo and reports through onCancel.
 * confirmPhoto then hands that file to onPhotoReady, and restartPreview drops it and starts the
 * preview again. Failures to open, preview or save go to onFailure, and only when a callback has
 * been set.
 */
package com.velleria.zebra.trade.common.camera;

import android.hardware.Camera;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

// Camera preview: a capture freezes the preview on the photo, which confirmPhoto hands on for upload.
public class CameraFragment extends Fragment implements CameraController, SurfaceHolder.Callback {
    /**
     * Null while no camera is open; release() resets it so the next startPreview opens the camera
     * afresh.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * The last saved capture: null until a picture has been written, and null again after
     * restartPreview.
     */
    private File photo;
    private CameraCallback callback;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView surface = new SurfaceView(inflater.getContext());
        surface.getHolder().addCallback(this);
        return surface;
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        // The holder is stored first because startPreview attaches the display only when a holder
        // is present.
        holder = h;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        // Cleared before release, so a later restartPreview can reopen the camera but attaches no
        // display to a surface that is gone.
        holder = null;
        release();
    }

    private void startPreview() {
        try {
            // Camera.open() returns null on a device with no back-facing camera; then nothing is
            // previewed and no failure is reported.
            if (camera == null) camera = Camera.open();
            if (camera != null && holder != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            // Any failure releases the camera, so the next attempt starts by opening it again.
            release();
            if (callback != null) callback.onFailure();
        }
    }

    @Override
    public void restartPreview() {
        photo = null;
        startPreview();
    }

    @Override
    public void takePicture() {
        // With no open camera there is no capture and no callback.
        if (camera == null) {
            return;
        }
        try {
            // Only the JPEG callback is passed; the bytes arrive after this method returns, and
            // the preview stays frozen on the shot until startPreview runs again.
            camera.takePicture(null, null, (data, cam) -> {
                try {
                    // Each capture gets its own time-stamped file in the cache instead of
                    // overwriting the last one.
                    File file = ImageCompressor.createOutputFile(getActivity());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    // Set only after the stream has closed, so a failed write leaves the previous
                    // photo in place.
                    photo = file;
                    if (callback != null) callback.onCancel();
                } catch (Exception e) {
                    if (callback != null) callback.onFailure();
                }
            });
        } catch (Exception e) {
            if (callback != null) callback.onFailure();
        }
    }

    @Override
    public void confirmPhoto() {
        if (callback == null) {
            return;
        }
        // The exists check also catches a cache file removed since capture; any case without a
        // usable file is reported as onFailure.
        if (photo != null && photo.exists()) {
            callback.onPhotoReady(photo);
        } else {
            callback.onFailure();
        }
    }

    @Override
    public void cancelUpload() {
    }

    @Override
    public void release() {
        // Does nothing when no camera is open, so surfaceDestroyed and onDestroyView may both call
        // it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }
}
