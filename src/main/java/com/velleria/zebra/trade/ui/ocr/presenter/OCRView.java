/*
 * Receives the outcome of an OCR upload: either the photo with the parsed answer, or an error code
 * with a message.
 */
package com.velleria.zebra.trade.ui.ocr.presenter;

import com.velleria.zebra.trade.data.entities.OCRResult;
import com.velleria.zebra.trade.data.http.Result;

import java.io.File;

public interface OCRView {
    void onOCRResult(File photo, Result<OCRResult> result);

    void onOCRError(int errorCode, String errorMsg);
}
