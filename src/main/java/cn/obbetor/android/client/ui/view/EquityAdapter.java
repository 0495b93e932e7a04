/*
 * Supplies rows of member equities for a VerticalBannerView. getView inflates a row without
 * attaching it, and bindView fills that row from one DaijiaEquityInfo: it sets the title and loads
 * the icon.
 */
package cn.obbetor.android.client.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.daijia.DaijiaEquityInfo;

/** Banner rows for the member equities of an order: icon and title. */
public class EquityAdapter extends BannerAdapter<DaijiaEquityInfo> {

    public EquityAdapter(List<DaijiaEquityInfo> data) {
        super(data);
    }

    @Override
    public View getView(VerticalBannerView parent) {
        // false leaves adding the row to the banner view, which only supplies the layout params
        // here.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_item_equity, parent, false);
    }

    @Override
    public void bindView(View view, DaijiaEquityInfo item) {
        ImageView icon = (ImageView) view.findViewById(R.id.ui_equity_icon);
        ((TextView) view.findViewById(R.id.ui_equity_title)).setText(item.getTitle());
        // Both visibility states are set, so a row bound again for an item with no icon hides the
        // image rather than keeping the last one.
        if (TextUtils.isEmpty(item.getIcon())) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            Glide.with(view.getContext()).load(item.getIcon()).into(icon);
        }
    }
}
