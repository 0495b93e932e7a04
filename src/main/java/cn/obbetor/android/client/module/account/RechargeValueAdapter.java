/*
 * Keeps the chosen tier as an index into options, with -1 for none. setOptions resets the index,
 * since an old index would point into the new list. selectPosition toggles the choice and redraws,
 * and getView gives the chosen tier a different stroke colour from the rest.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.model.RechargeActivity2;

/** Recharge tiers of a grid; at most one is selected. */
public class RechargeValueAdapter extends BaseAdapter {

    private final Context context;
    private List<RechargeActivity2.RechargeOption> options;
    /**
     * -1 means no tier is selected.
     */
    private int selected = -1;

    public RechargeValueAdapter(Context context, List<RechargeActivity2.RechargeOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setOptions(List<RechargeActivity2.RechargeOption> options) {
        this.options = options;
        selected = -1;
        notifyDataSetChanged();
    }

    /** Selects the tier, or deselects it when it was selected; -1 clears. Returns whether it is now selected. */
    public boolean selectPosition(int position) {
        // Examples with 3 options: if selected is 2, selectPosition(2) gives -1 (toggle off).
        // selectPosition(5) or (-1) gives -1. selectPosition(1) gives 1.
        selected = position == selected || position < 0 || position >= getCount() ? -1 : position;
        notifyDataSetChanged();
        return selected >= 0;
    }

    public RechargeActivity2.RechargeOption getSelectedOption() {
        // The range check returns null instead of throwing when nothing is selected or options is
        // null.
        return selected >= 0 && selected < getCount() ? options.get(selected) : null;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_recharge_value, parent, false);
        }
        RechargeActivity2.RechargeOption option = options.get(position);
        ((TextView) convertView.findViewById(R.id.ui_recharge_title)).setText(option.title);
        TextView desc = (TextView) convertView.findViewById(R.id.ui_recharge_desc);
        desc.setText(option.desc);
        // Visibility is reset on each bind so a recycled row does not keep a hidden or shown
        // description from another tier.
        desc.setVisibility(TextUtils.isEmpty(option.desc) ? View.GONE : View.VISIBLE);
        // A new drawable per bind keeps rows from sharing one background. The corner radius of 8
        // and stroke width of 2 are in pixels, as GradientDrawable takes them.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8);
        bg.setStroke(2, position == selected ? 0xffff6a00 : 0xffdddddd);
        convertView.setBackground(bg);
        return convertView;
    }
}
