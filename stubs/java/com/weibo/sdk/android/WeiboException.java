// Stand-in for the Sina Weibo SDK: an error reported to a Weibo listener.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
