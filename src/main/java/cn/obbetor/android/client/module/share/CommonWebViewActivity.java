package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.base.util.WebViewJavascriptBridge;

/** H5 page opened with data from the caller; the page reads it through the "getParamsFromOrigin" bridge call. */
public class CommonWebViewActivity extends EDJBaseWebViewActivity {

    private String data;

    /** type tells the page where it was opened from (1 service rules, 3 red packet, 4 order notice). */
    public static void open(Context context, String title, String url, String data, int type) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        putExtras(intent, url, false, true);
        intent.putExtra("title", title);
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        data = intent.getStringExtra("data");
        webView.registerBridgeHandler("getParamsFromOrigin", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String action, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                if (callback != null) callback.callback(data == null ? "" : data);
            }
        });
    }
}
