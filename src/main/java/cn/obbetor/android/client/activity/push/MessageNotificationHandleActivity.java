/*
 * Lets PushBaseActivity run its start-up work and then closes at once, so this notification opens
 * no page of its own.
 */
package cn.obbetor.android.client.activity.push;

import cn.obbetor.android.client.module.push.activity.PushBaseActivity;
import android.os.Bundle;

/**
 * 消息 的 通知提醒.
 */

public class MessageNotificationHandleActivity extends PushBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
