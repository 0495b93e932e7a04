/*
 * Renders an in-app push banner for a red-packet activity. bindView shows the activity's
 * inside-push title and content. When a receipt type is present, it sends receipt feedback tagged
 * with the page source. bindData makes a tap open the inside-push URL and then hide the banner.
 * The public constructor always applies the push_notification_dialog theme.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.ad.model.ActivityInfo2;
import cn.obbetor.android.client.util.AppUtil;

public class RedPacketPushView extends BasePushItemView<ActivityInfo2> {

    private String pageSource;

    public RedPacketPushView(@NonNull Context context, String source) {
        this(context, R.style.push_notification_dialog, source);
    }

    @Override
    public BasePushItemView bindView() {

        if (getData() != null) {
            titleText.setText(getData().getInsidePushTitle());
            contentText.setText(getData().getInsidePushContent());
            Logger.d("RedPacketManager", "needRecipt1");
            // Feedback is sent on each bindView call whose data has a receipt type, so binding the
            // same data twice sends it twice.
            if (getData().hasReceiptType()) {
                Logger.d("RedPacketManager", "needRecipt2");
                RedPacketManager.getInstance()
                                        .sendRedPacketFeedback(getData().activityId, getData().getAwardId(), getData().receiptType, pageSource);
            }
        }

        return this;
    }

    private RedPacketPushView(@NonNull Context context, int themeId, String source) {
        super(context, themeId);
        pageSource = source;
    }

    @Override
    public void bindData(ActivityInfo2 data) {
        // Fast repeat taps are ignored. The URL opens before the push is hidden, and the URL comes
        // from the data passed to bindData.
        rootView.setOnClickListener(view -> {
            if (AppUtil.isFastClick()) {
                return;
            }
            AppGlobals.orderApi.openUrl(context, data.getInsidePushUrl());
            Logger.d("RedPacketManager", "hidePush4");
            hidePush();
        });
    }
}
