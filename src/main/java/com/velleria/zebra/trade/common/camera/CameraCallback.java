package com.velleria.zebra.trade.common.camera;

import java.io.File;

// What the camera or preview page reports to its screen.
public interface CameraCallback {
    // The confirmed photo, ready to upload.
    void onPhotoReady(File photo);

    void onFailure();

    // The page stopped its own step (a capture ended or an upload was called off): the screen shows the photo again.
    void onCancel();
}
