/*
 * Shows a bonus share dialog opened from a push notification. onCreate builds the view from the
 * class's ViewMapping annotation and reads the PushData passed under "notify". It then loads the
 * bonus top image with Glide, sets the title, and wires two share buttons and a close button. Each
 * share button sends the push's ShareInfo when it is present, and otherwise sends the separate
 * title, summary, thumbnail and URL fields.
 */
package cn.obbetor.android.client.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.ad.model.PromoTextInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;
import cn.obbetor.android.client.model.beans.PushData;

import com.bumptech.glide.Glide;

/**
 * 推送中的红包弹框
 */
@ViewMapping(R.layout.activity_bonus)
public class PushBonusActivity extends Activity {

    @ViewMapping(R.id.tv_wechat)
    private LinearLayout wechatLayout;

    @ViewMapping(R.id.tv_friend_group)
    private LinearLayout friendGroupLayout;

    @ViewMapping(R.id.backImg)
    private ImageView backImage;

    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    @ViewMapping(R.id.ll_close)
    private ImageView closeImage;

    /**
     * These fields are copied from the PushData in onCreate. When no data was passed they stay
     * null, and the click handlers forward the nulls unchanged.
     */
    private String url;
    private String wxTitle;
    private String wxSummary;
    private String wxThumbUrl;
    private ShareInfo shareInfo;
    private ShareManager shareManager;
    private PromoTextInfo bonusInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the layout from the class's ViewMapping annotation; the annotated view fields are
        // used only after this call.
        View view = ViewMapUtil.map(PushBonusActivity.this);
        setContentView(view);

        shareManager = ShareManager.getInstance();

        Intent intent = getIntent();
        PushData data = (PushData) intent.getSerializableExtra("notify");

        if (data != null) {
            bonusInfo = data.mBonusInfo;
            shareInfo = data.mShareInfo;
            wxTitle = data.wxTitle;
            wxSummary = data.wxSummary;
            wxThumbUrl = data.wxThumbUrl;
            url = data.url;
        }

        // The image is loaded only when the bonus info has a non-empty image URL; otherwise the
        // layout's own image stays.
        if (bonusInfo != null && !TextUtils.isEmpty(bonusInfo.imgTopRed)) {
            Glide.with(this)
                    .load(bonusInfo.imgTopRed)
                    .into(backImage);
        }

        // The title prefers the bonus description, then falls back to the push content, and is set
        // to null when no PushData was passed.
        if (bonusInfo != null && !TextUtils.isEmpty(bonusInfo.textRedDec)) {
            titleView.setText(data.mBonusInfo.textRedDec);
        } else {
            titleView.setText(data != null ? data.content : null);
        }

        friendGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share info takes priority, so the loose fields are used only when the push
                // carried no ShareInfo.
                if (shareInfo == null) {
                    shareManager.shareToFriendGroup(wxTitle, wxSummary, wxThumbUrl, url);
                } else {
                    shareManager.shareToFriendGroup(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, shareInfo.url);
                }
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo == null) {
                    shareManager.shareToWechat(wxTitle, wxSummary, wxThumbUrl, url);
                } else {
                    shareManager.shareToWechat(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, shareInfo.url);
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
