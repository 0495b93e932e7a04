package com.velleria.zebra.trade.common.camera;

// What the OCR screen asks of its camera or photo page.
public interface CameraController {
    void restartPreview();

    void takePicture();

    void confirmPhoto();

    void cancelUpload();

    void release();
}
