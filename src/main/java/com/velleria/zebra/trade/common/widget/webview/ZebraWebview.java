/*
 * Abstract base view that turns page script calls into native events. Each constructor enables
 * JavaScript and registers a JsBridge object under the name zebra. The bridge parses the strings
 * it receives into a schema or an action and hands them to the abstract handleSchema and
 * handleAction, which subclasses implement. The static user-agent helpers let subclasses append a
 * fixed SDK token to the default agent.
 */
package com.velleria.zebra.trade.common.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velleria.zebra.trade.common.jsinteract.ZebraAction;
import com.velleria.zebra.trade.common.schema.SchemaParser;
import com.velleria.zebra.trade.common.schema.ZebraSchema;
import com.velleria.zebra.trade.data.json.JsonParser;

import java.lang.reflect.Method;

public abstract class ZebraWebview extends WebView {

    protected JsBridge jsBridge;


    public ZebraWebview(Context context) {
        super(context);
        initWebView();
    }

    public ZebraWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public ZebraWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZebraWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView();
    }

    public static String buildUserAgent(WebSettings webSettings) {
        // Example: a default agent A becomes "A ZebraInsureSDK"; trim removes whitespace at either
        // end.
        return (webSettings.getUserAgentString() + " " + getCustomUserAgent().toString()).trim();
    }

    @NonNull
    public static StringBuilder getCustomUserAgent() {
        // Returns a new builder on each call, so one caller's appends never reach other callers.
        return new StringBuilder("ZebraInsureSDK");
    }

    private void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        jsBridge = new JsBridge();
        // Page script reaches the bridge as window.zebra, for example zebra.callBackNative(json).
        addJavascriptInterface(jsBridge, "zebra");

        // Below API 20 the view is switched to a software layer through reflection. Any failure is
        // printed and construction goes on with the default layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                Method method = ZebraWebview.class.getMethod("setLayerType", int.class, Paint.class);
                if (method != null) {
                    method.invoke(this, WebView.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only methods annotated with JavascriptInterface can be called from script. These calls run
     * on the WebView's background thread, not the UI thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void callBackClient(String schemaStr) {
            ZebraSchema schema = SchemaParser.parse(schemaStr);
            handleSchema(schema);
        }

        @JavascriptInterface
        public String callBackNative(String actionStr) {
            ZebraAction action = (ZebraAction) JsonParser.fromJson(actionStr, ZebraAction.class);
            // The subclass's string becomes the return value of the script's call.
            return handleAction(action);
        }
    }


    public abstract void handleSchema(ZebraSchema schema);

    public abstract String handleAction(ZebraAction action);

}
