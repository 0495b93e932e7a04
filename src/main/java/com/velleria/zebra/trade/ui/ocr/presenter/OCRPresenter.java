/*
 * Runs one OCR upload at a time. Each uploadAndRecognize first cancels the previous one, then
 * uploads the photo on the IO scheduler and parses the body as a Result of OCRResult. Outcomes
 * reach the view on the main thread. An answer with code CODE_UNRECOGNIZED goes to onOCRError with
 * the server's message. Every other parsed answer, whatever its code, goes to onOCRResult. Upload,
 * network and parse failures all become onOCRError with code -1.
 */
package com.velleria.zebra.trade.ui.ocr.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velleria.zebra.trade.data.entities.OCRResult;
import com.velleria.zebra.trade.data.http.Result;
import com.velleria.zebra.trade.data.json.JsonParser;
import com.velleria.zebra.trade.data.upload.FileUpload;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// Uploads a licence photo to the OCR service and reports the recognised fields to the view.
public class OCRPresenter {
    /**
     * The only answer code routed to onOCRError instead of onOCRResult.
     */
    public static final int CODE_UNRECOGNIZED = 305002;
    // The OCR service's upload address; the host app sets it.
    public static String ocrUrl;
    private final OCRView view;
    /**
     * The running request, so that cancel can unsubscribe it; null after cancel.
     */
    private Subscription subscription;

    public OCRPresenter(OCRView view) {
        this.view = view;
    }

    public void uploadAndRecognize(final File photo, final FileUpload.UploadProgressListener listener, Context context) {
        // Cancelling first keeps a slower earlier upload from reporting after a newer one.
        cancel();
        // With no address, the error reaches the view at once, on the calling thread, and nothing
        // is subscribed.
        if (TextUtils.isEmpty(ocrUrl)) {
            view.onOCRError(-1, "识别服务不可用");
            return;
        }
        subscription = Observable.create(new Observable.OnSubscribe<Result<OCRResult>>() {
            @Override
            public void call(Subscriber<? super Result<OCRResult>> subscriber) {
                try {
                    // Runs on an IO thread, so the listener's progress calls come from that thread
                    // as well.
                    String body = FileUpload.upload(ocrUrl, "file", photo, listener);
                    Result<OCRResult> result = JsonParser.fromJson(body, new TypeToken<Result<OCRResult>>() {
                    }.getType());
                    // Null means the body was not valid JSON for Result; throwing sends it down
                    // the same error path as a network failure.
                    if (result == null) throw new IllegalStateException("识别结果无法解析");
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.code == CODE_UNRECOGNIZED) view.onOCRError(result.code, result.msg);
                    else view.onOCRResult(photo, result);
                }, e -> view.onOCRError(-1, "上传失败，请重试"));
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Cleared in every case, so the next call starts with no request held.
        subscription = null;
    }
}
