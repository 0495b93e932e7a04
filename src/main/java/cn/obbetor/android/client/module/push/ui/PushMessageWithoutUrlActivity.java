/*
 * Screen that shows a pushed message's title and body from a serialized MessageItem extra, reached
 * when the push has no url. It closes at once if the extra is missing.
 */
package cn.obbetor.android.client.module.push.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.BaseActivity;

public class PushMessageWithoutUrlActivity extends BaseActivity {
    private Logger logger = Logger.create("PushMessageWithoutUrlActivity");

    protected boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        MessageItem info = (MessageItem) intent.getSerializableExtra("message_info");

        logger.debug("info = " + info);

        // Without a MessageItem, no layout is set and the activity finishes immediately.
        if (info != null) {

            setContentLayout(R.layout.activity_push_message_without_url);
            // An empty title or content leaves whatever the screen already shows, instead of
            // blanking it.
            if (!TextUtils.isEmpty(info.title)) {
                setTitleText(info.title);
            }
            TextView tv_content = (TextView) findViewById(R.id.tv_content);
            if (!TextUtils.isEmpty(info.content)) {
                tv_content.setText(info.content);
            }

            setLeftButtonBackground(R.drawable.btn_title_back);
        } else {
            finish();
        }

    }
}
