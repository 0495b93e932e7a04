package cn.obbetor.android.client.activity;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/** The Weibo authorization result of the Sina share screen; errors go to the screen's request listener. */
class SinaAuthListener implements WeiboAuthListener {
    private final SinaWeiboActivity activity;
    private final RequestListener requestListener;

    SinaAuthListener(SinaWeiboActivity activity, RequestListener requestListener, String content) {
        this.activity = activity;
        this.requestListener = requestListener;
    }

    @Override
    public void onComplete(Bundle values) {
        // Authorized: the SDK (without a status API here) is done with the share.
        activity.dismissProgress();
        activity.finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        requestListener.onError(e);
    }

    @Override
    public void onCancel() {
        activity.dismissProgress();
    }
}
