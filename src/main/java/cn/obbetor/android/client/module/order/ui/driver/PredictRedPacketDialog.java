/*
 * A red packet popup whose button opens the draw-award URL and whose lines list the awarded
 * coupons, one line per coupon.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;

import cn.obbetor.android.client.ad.model.ActivityInfo2;

/** "Red packet from the sky": the coupons just given to the user. */
public class PredictRedPacketDialog extends RedPacketDialog {

    public PredictRedPacketDialog(Context context, String pageSource) {
        super(context, pageSource);
    }

    @Override
    protected String getTargetUrl() {
        return data == null ? null : data.getDrawAwardUrl();
    }

    @Override
    protected void bindItems(ActivityInfo2 data) {
        // No award or no coupon list leaves the dialog with no lines.
        if (data.awardInfo == null || data.awardInfo.couponList == null) return;
        for (ActivityInfo2.CouponInfo coupon : data.awardInfo.couponList) {
            StringBuilder line = new StringBuilder();
            // Missing parts are skipped; a coupon with number "10", unit "yuan" and a name gives
            // "10yuan name", with two spaces and the end date added when present.
            if (coupon.numberForShow != null) line.append(coupon.numberForShow);
            if (coupon.unitForShow != null) line.append(coupon.unitForShow).append(' ');
            if (coupon.name != null) line.append(coupon.name);
            if (coupon.endDate != null) line.append("  ").append(coupon.endDate);
            addLine(line);
        }
    }
}
