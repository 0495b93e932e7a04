/*
 * Shows an order's share activities as a vertical list of rows, each with title, description and,
 * when it has an image URL, an icon loaded by Glide. bind always starts from an empty, hidden view
 * and shows itself only after adding at least one row; tapping a row opens its link through the
 * order API.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ad.model.ShareActivityInfo;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.response.OrderDetailResponse;

/** The order's share activities in the order flow: icon, title and text each; a tap opens the activity. */
public class OrderFlowShareView extends LinearLayout {

    public OrderFlowShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bind(OrderDetailResponse order) {
        // Clearing first keeps rows of an earlier order from piling up; with no order or no shares
        // the view stays hidden.
        refresh();
        List<ShareActivityInfo> shares = order == null ? null : order.getOrderShares();
        if (shares == null || shares.isEmpty()) return;
        for (final ShareActivityInfo share : shares) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.ui_item_two_text, this, false);
            ((TextView) row.findViewById(R.id.ui_item_title)).setText(share.title);
            ((TextView) row.findViewById(R.id.ui_item_value)).setText(share.description);
            ImageView icon = (ImageView) row.findViewById(R.id.ui_item_icon);
            // Without an image URL the icon keeps whatever visibility the row layout gives it.
            if (!TextUtils.isEmpty(share.imgUrl)) {
                icon.setVisibility(VISIBLE);
                Glide.with(getContext()).load(share.imgUrl).into(icon);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose link is empty do nothing on tap.
                    if (!TextUtils.isEmpty(share.gotoUrl)) AppGlobals.orderApi.openUrl(getContext(), share.gotoUrl);
                }
            });
            addView(row);
        }
        setVisibility(VISIBLE);
    }

    /** Clears the shown activities. */
    public void refresh() {
        removeAllViews();
        setVisibility(GONE);
    }
}
