// Stand-in for the Sina Weibo SDK: single sign-on through the Weibo client, which is never installed here.
package com.weibo.sdk.android.sso;

import android.content.Intent;

public class SsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
