/*
 * Shows an existing photo file in an ImageView and, on confirmPhoto, reports that file to the
 * callback, or onFailure when it is gone. The file is kept both in a field and in the fragment
 * arguments. A fragment the system recreates has an empty field and gets the file back from its
 * arguments in onCreateView. Of the controller calls, only confirmPhoto has any effect.
 */
package com.velleria.zebra.trade.common.camera;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

// Shows a picked photo; confirming hands it on for upload. There is no camera here, so preview and capture do nothing.
public class PhotoPreviewFragment extends Fragment implements CameraController {
    private static final String ARG_FILE = "file";
    private File file;
    private CameraCallback callback;

    public static PhotoPreviewFragment newInstance(File file) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILE, file);
        fragment.setArguments(args);
        // Also set directly, so confirmPhoto works even before onCreateView has run.
        fragment.file = file;
        return fragment;
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is null after the system recreates the fragment through its empty constructor;
        // the serialized File in the arguments restores it.
        if (file == null && getArguments() != null) {
            file = (File) getArguments().getSerializable(ARG_FILE);
        }
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (file != null && file.exists()) {
            // A large photo is loaded reduced, with its longest side below 3200 px, instead of at
            // full size. A missing file leaves the view empty.
            image.setImageBitmap(ImageCompressor.decodeSampled(file, 1600));
        }
        return image;
    }

    @Override
    public void restartPreview() {
    }

    @Override
    public void takePicture() {
    }

    @Override
    public void confirmPhoto() {
        if (callback == null) {
            return;
        }
        // Checked again here because the file may have been deleted since the view was built.
        if (file != null && file.exists()) {
            callback.onPhotoReady(file);
        } else {
            callback.onFailure();
        }
    }

    @Override
    public void cancelUpload() {
    }

    @Override
    public void release() {
    }
}
