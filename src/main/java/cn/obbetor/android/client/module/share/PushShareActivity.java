/*
 * Shows a share dialog opened from a push notification. onCreate builds the view from the class's
 * ViewMapping annotation and reads the PushData under "notify". It copies that data's share
 * fields, titles the dialog, and wires two share buttons and a close button. Each share button
 * sends the ShareInfo when present and otherwise the separate title, summary, thumbnail and URL
 * fields.
 */
package cn.obbetor.android.client.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.ad.model.ShareInfo;
import cn.obbetor.android.client.model.beans.PushData;

/**
 * 推送中的分享弹框
 */
@ViewMapping(R.layout.activity_push_share)
public class PushShareActivity extends Activity {

    @ViewMapping(R.id.tv_friend_group)
    private TextView friendGroupView;

    @ViewMapping(R.id.tv_wechat)
    private TextView wechatView;

    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    @ViewMapping(R.id.ll_close)
    private LinearLayout closeLayout;

    private ShareManager shareManager;
    private String url;
    private String wxTitle;
    private String wxSummary;
    private String wxThumbUrl;
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ViewMapUtil.map(PushShareActivity.this);
        setContentView(view);

        shareManager = ShareManager.getInstance();

        Intent data = getIntent();
        // The activity expects a PushData extra under "notify", because its fields are read
        // directly below.
        PushData pushData = (PushData) data.getSerializableExtra("notify");

        shareInfo = pushData.mShareInfo;
        wxTitle = pushData.wxTitle;
        wxSummary = pushData.wxSummary;
        wxThumbUrl = pushData.wxThumbUrl;
        url = pushData.url;

        // The title shows the ShareInfo's title when present, otherwise the push's summary.
        if (shareInfo == null) {
            titleView.setText(wxSummary);
        } else {
            titleView.setText(shareInfo.shareTitle);
        }

        friendGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same ShareInfo-first choice is made on each click, matching the title shown
                // above.
                if (shareInfo == null) {
                    shareManager.shareToFriendGroup(wxTitle, wxSummary, wxThumbUrl, url);
                } else {
                    shareManager.shareToFriendGroup(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, shareInfo.url);
                }
            }
        });

        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo == null) {
                    shareManager.shareToWechat(wxTitle, wxSummary, wxThumbUrl, url);
                } else {
                    shareManager.shareToWechat(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, shareInfo.url);
                }
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
