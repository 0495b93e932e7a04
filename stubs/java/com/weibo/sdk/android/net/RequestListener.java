// Stand-in for the Sina Weibo SDK: the listener of an API request's failure.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {
    void onError(WeiboException e);
}
