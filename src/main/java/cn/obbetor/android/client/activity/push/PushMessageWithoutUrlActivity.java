/*
 * Shows a push message that has no link as a plain page, reading the title and body from the
 * serialized MessageItem in "message_info" and closing at once when that item is missing.
 */
package cn.obbetor.android.client.activity.push;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.common.log.Logger;

/**
 * 推送消息没有url链接的情况
 */
public class PushMessageWithoutUrlActivity extends BaseActivity {

    private Logger logger = Logger.create("PushMessageWithoutUrlActivity");

    protected boolean dismissable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MessageItem info = (MessageItem) getIntent().getSerializableExtra("message_info");
        logger.debug("info = " +info);
        // The layout is set only when an item exists; the null path finishes without showing
        // anything.
        if (info !=null)
        {
            setView(R.layout.activity_push_message_without_url);

            // An empty title keeps the page's default heading, and empty content leaves the text
            // view as laid out.
            if (!TextUtils.isEmpty(info.title)) {
                setTopTopic(info.title);
            }

            TextView tvContent = (TextView) findViewById(R.id.tv_content);

            if ( !TextUtils.isEmpty(info.content)) {
                tvContent.setText(info.content);
            }

            setLeftBtnBak( R.drawable.btn_title_back );
        }
        else {
            finish();
        }

    }
}
