package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;

import cn.obbetor.android.client.ad.model.ActivityInfo2;

/** Popup telling that the user got the black-gold privilege; the button opens its page. */
public class BlackGoldDialog extends RedPacketDialog {

    public BlackGoldDialog(Context context, String pageSource) {
        super(context, pageSource);
    }

    @Override
    protected String getTargetUrl() {
        return data == null ? null : data.getPopupDirectUrl();
    }

    @Override
    protected void bindItems(ActivityInfo2 data) {
    }
}
