/*
 * Shows the rights web page, where pressing back closes the window instead of stepping back
 * through page history. finishWithResult marks the close as requested, posts an ExitEvent on the
 * ad event bus and finishes. onDestroy then posts a DismissEvent and records in the static
 * sDismissed whether the activity went away without going through finishWithResult.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.event.order.ExitEvent;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

/**
 * 我的权益页面
 */
public class RightsWebViewActivity extends EDJBaseWebViewActivity {
    /**
     * Shared by all instances and rewritten on each destroy. It is true only when the last
     * instance was destroyed without finishWithResult, such as by a system close.
     */
    public static boolean sDismissed = false;
    private boolean finishRequested = false;

    public static void startRights(Context context, String title, Boolean shareable, boolean isShow) {
        Intent intent = new Intent(context.getApplicationContext(), RightsWebViewActivity.class);
        // Title, share flag and visibility flag go through the base class helper; if the first
        // start throws, it is retried with FLAG_ACTIVITY_NEW_TASK.
        EDJBaseWebViewActivity.putExtras(intent, title, shareable, isShow);

        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    protected void handleIntent(Intent intent) {
        webView.setBackInterceptor(new EDJBaseWebView.BackInterceptor() {
            @Override
            public void onClose() {
                finishWithResult();
            }

            @Override
            public boolean shouldIntercept() {
                finishWithResult();
                return false;// 权益页面后退直接关闭窗口
            }
        });
    }

    protected void finishWithResult() {
        finishRequested = true;

        AppGlobals.adEventBus.post(new ExitEvent(null));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read after super.onDestroy, so it reflects whether finishWithResult ran at any point
        // during this instance's life.
        sDismissed = !finishRequested;
        AppGlobals.adEventBus.post(new DismissEvent(true));
    }

}
