/*
 * Page messages reach _handleMessageFromJs on a thread other than the main one and are posted to
 * the main looper before receive runs. sendToPage reposts itself there too, so receive and all
 * queueing and flushing happen on the main thread. Outgoing messages wait in pending until
 * onPageFinished injects the script, then leave in their original order; onPageStarted turns
 * injection off for the next page. Java callbacks wait in callbacks under a java_ id until the
 * page answers with that responseId.
 */
package cn.obbetor.android.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes messages both ways between Java handlers and the page. Each page gets the script below,
 * which defines window.WebViewJavascriptBridge with init(defaultHandler), send(data, callback),
 * registerHandler(name, handler) and callHandler(name, data, callback); the page talks back
 * through the "_WebViewJavascriptBridge" JavascriptInterface. A message carries handlerName,
 * data and callbackId; an answer carries responseId and responseData.
 */
public class WebViewJavascriptBridge {
    private static final String TAG = "WebViewJavascriptBridge";
    private static final String INTERFACE = "_WebViewJavascriptBridge";
    /**
     * Guarded by a check on window.WebViewJavascriptBridge, so injecting twice into one page keeps
     * its handlers and callbacks. Page ids start with js_ and Java ids with java_, so the two
     * sides' ids cannot collide. The script ends by firing a WebViewJavascriptBridgeReady event
     * that carries the bridge.
     */
    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=0,defaultHandler=null;"
            + "function send(m,cb){if(cb){var id='js_'+(uid++);callbacks[id]=cb;m.callbackId=id;}"
            + INTERFACE + "._handleMessageFromJs(JSON.stringify(m));}"
            + "function dispatch(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var respond=function(){};if(m.callbackId){var cid=m.callbackId;respond=function(d){send({responseId:cid,responseData:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h)h(m.data,respond);}"
            + "window.WebViewJavascriptBridge={init:function(h){defaultHandler=h;},"
            + "send:function(d,cb){send({data:d},cb);},registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){send({handlerName:n,data:d},cb);},_handleMessageFromJava:dispatch};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    /**
     * Receives the message data, or null when absent, and a callback that answers the page; that
     * callback does nothing when the page asked for no answer.
     */
    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(String data);
    }

    private final WebView webView;
    private final WVJBHandler defaultHandler;
    private final WebViewJavascriptBridgeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /**
     * Guarded by synchronizing on itself, since callHandler may run on any thread while receive
     * removes entries on the main thread.
     */
    private final Map<String, WVJBResponseCallback> callbacks = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private boolean injected;
    /**
     * Advanced under the callbacks lock; the first ids are java_0, java_1 and so on.
     */
    private long uid;

    public WebViewJavascriptBridge(Context context, WebView webView, WVJBHandler defaultHandler,
                                   WebViewJavascriptBridgeListener listener) {
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        this.listener = listener;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, INTERFACE);
        // Replaces any WebViewClient set earlier; page events reach the caller only through
        // listener.
        webView.setWebViewClient(new BridgeClient());
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name) {
        callHandler(name, null, null);
    }

    public void callHandler(String name, String data) {
        callHandler(name, data, null);
    }

    /** Calls the page's handler of that name; its answer comes back to callback on the main thread. */
    public void callHandler(String name, String data, WVJBResponseCallback callback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", name);
            // Null data is left out, so the page handler gets undefined for it.
            if (data != null) message.put("data", data);
            if (callback != null) {
                String id;
                synchronized (callbacks) {
                    id = "java_" + (uid++);
                    callbacks.put(id, callback);
                }
                message.put("callbackId", id);
            }
            sendToPage(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "cannot build message for " + name, e);
        }
    }

    @JavascriptInterface
    public void _handleMessageFromJs(final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receive(json);
            }
        });
    }

    private void receive(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                WVJBResponseCallback callback;
                synchronized (callbacks) {
                    // Removing makes each callback fire at most once; an unknown or repeated
                    // responseId is ignored.
                    callback = callbacks.remove(responseId);
                }
                if (callback != null) callback.callback(message.optString("responseData", null));
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            WVJBResponseCallback respond = new WVJBResponseCallback() {
                @Override
                public void callback(String data) {
                    if (callbackId == null) return;
                    try {
                        JSONObject answer = new JSONObject().put("responseId", callbackId);
                        if (data != null) answer.put("responseData", data);
                        sendToPage(answer.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "cannot build answer", e);
                    }
                }
            };
            String name = message.optString("handlerName", null);
            // A message without handlerName, as sent by the page's send(), goes to defaultHandler,
            // while the page's callHandler('x') looks up x. If the chosen handler is null, the
            // message is only logged.
            WVJBHandler handler = name == null ? defaultHandler : handlers.get(name);
            if (handler != null) {
                // optString turns a non-string data value into its text, so an object sent from
                // the page arrives as JSON.
                handler.handle(message.optString("data", null), respond);
            } else {
                Log.w(TAG, "no handler for " + name);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad message from page: " + json, e);
        }
    }

    private void sendToPage(final String json) {
        // Off the main thread the call reposts itself, so pending and injected are only touched on
        // the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToPage(json);
                }
            });
            return;
        }
        if (!injected) {
            pending.add(json);
            return;
        }
        // quote makes the JSON a script string literal, which the page's dispatch parses back.
        evaluate("WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(json) + ");");
    }

    private void evaluate(String script) {
        // evaluateJavascript exists from KitKat on; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    private class BridgeClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new page has lost the script, so messages queue until it finishes loading;
            // callbacks still waiting for the old page are kept.
            injected = false;
            if (listener != null) listener.onPageStarted(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            evaluate(SCRIPT);
            injected = true;
            // Copied and cleared before resending; with injected now true, each message goes
            // straight to the page in its original order.
            List<String> queued = new ArrayList<>(pending);
            pending.clear();
            for (String json : queued) sendToPage(json);
            if (listener != null) listener.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false, as happens with no listener, lets the WebView load the URL itself.
            return listener != null && listener.shouldOverrideUrlLoading(view, url);
        }
    }
}
