// Stand-in for the Xiaomi push SDK: the message the SDK puts under "key_message" when it opens the app.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    public static final String KEY_MESSAGE = "key_message";
    private String content;
    private Map<String, String> extra = new HashMap<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    /** Opens the app's launcher activity with a message whose extra "ext" is the payload, as a notification click does. */
    public static void deliver(Context context, String payload) {
        MiPushMessage msg = new MiPushMessage();
        msg.setContent(payload);
        msg.extra.put("ext", payload);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_MESSAGE, msg);
        context.startActivity(intent);
    }
}
