/*
 * Registers on the event bus as soon as it is built and listens until release is called. request
 * stores the page's upload address and callback name, and these stay in effect until the next
 * request. Each upload-complete event starts a new thread that posts the file. The server's answer
 * goes back to the page on the WebView's thread.
 */
package com.velleria.zebra.trade.ui.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.velleria.zebra.trade.common.event.EventBus;
import com.velleria.zebra.trade.common.schema.ZebraSchema;
import com.velleria.zebra.trade.common.util.LogUtil;
import com.velleria.zebra.trade.data.upload.FileUpload;
import com.velleria.zebra.trade.ui.ocr.ChooseActivity;

import org.json.JSONObject;

import java.io.File;

// A page's file upload: zebra://uploadFile?orderId=&fileKey=&uploadUrl=&callback= opens ChooseActivity; the file it
// posts back is uploaded to uploadUrl and the page's callback gets the server's answer.
public class WebFileUpload implements EventBus.Listener {
    public static final String EVENT_FILE_UPLOAD_COMPLETE = "EVENT_FILE_UPLOAD_COMPLETE";

    public static class UploadResult {
        public String orderId;
        public String fileKey;
        public File file;
    }

    private final WebView webView;
    private String uploadUrl;
    /**
     * Only the latest request's url and callback are kept; an event arriving after a second
     * request uses the second request's values.
     */
    private String callback;

    public WebFileUpload(WebView webView) {
        this.webView = webView;
        EventBus.getInstance().register(EVENT_FILE_UPLOAD_COMPLETE, this);
    }

    public void request(Activity activity, ZebraSchema schema) {
        uploadUrl = schema.getParam("uploadUrl");
        callback = schema.getParam("callback");
        ChooseActivity.start(activity, schema.getParam("orderId"), schema.getParam("fileKey"));
    }

    public void release() {
        EventBus.getInstance().unregister(EVENT_FILE_UPLOAD_COMPLETE, this);
    }

    @Override
    public void onEvent(String event, Object data) {
        // Anything posted under this event must be an UploadResult, or the cast throws
        // ClassCastException.
        final UploadResult result = (UploadResult) data;
        // With no upload address from a request, or no file, the event is ignored and the page
        // gets no callback.
        if (TextUtils.isEmpty(uploadUrl) || result.file == null) {
            return;
        }
        // Copied to locals so the worker thread uses the values current at this event, even if
        // request runs again meanwhile.
        final String url = uploadUrl;
        final String js = callback;
        new Thread(() -> {
            String answer;
            try {
                // The multipart field name is the page's fileKey, or "file" when the page sent
                // none.
                answer = FileUpload.upload(url, TextUtils.isEmpty(result.fileKey) ? "file" : result.fileKey, result.file, null);
            } catch (Exception e) {
                LogUtil.warn("WebFileUpload", "upload failed: " + e);
                // A failed upload still calls the page back, with an empty string as the answer.
                answer = "";
            }
            // quote makes a JavaScript string literal with escapes: the answer {"ok":1} becomes
            // "{\"ok\":1}".
            final String reply = JSONObject.quote(answer);
            // loadUrl has to run on the WebView's thread, so the call is posted from the worker
            // thread.
            webView.post(() -> {
                // For orderId 7 and callback onDone, the page runs onDone("7", answer). A null
                // orderId is sent as the text "null", and an empty callback name skips the call.
                if (!TextUtils.isEmpty(js)) webView.loadUrl("javascript:" + js + "(" + JSONObject.quote(String.valueOf(result.orderId)) + "," + reply + ")");
            });
        }).start();
    }
}
