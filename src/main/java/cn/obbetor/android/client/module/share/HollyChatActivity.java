package cn.obbetor.android.client.module.share;

import android.content.Intent;
import android.text.TextUtils;

/** Online customer-service chat: the H5 chat page, from the "url" extra or a push's "push_web_url". */
public class HollyChatActivity extends EDJBaseWebViewActivity {

    @Override
    protected void handleIntent(Intent intent) {
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("push_web_url");
        }
        webView.setCloseEnabled(true);
    }
}
