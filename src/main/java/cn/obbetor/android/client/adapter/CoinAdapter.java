/*
 * List adapter for e-coin records that fills the shared transaction row layout with each record's
 * description, creation time and signed amount. The layout's own description field is hidden,
 * because the record's description goes into the type field instead.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.ECoinInfo;

/** E-coin records: what, when, and the amount gained (+) or spent (-). */
public class CoinAdapter extends BaseAdapter {
    private final Context context;
    private final List<ECoinInfo> items;

    public CoinAdapter(Context context, List<ECoinInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ECoinInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trans_list, parent, false);
            // Hidden once when the row is inflated; recycled rows stay hidden because nothing here
            // shows the field again.
            convertView.findViewById(R.id.trans_description).setVisibility(View.GONE);
        }
        // A positive amount gets a leading plus, a negative one keeps its own minus sign, and zero
        // gets no sign.
        ECoinInfo item = getItem(position);
        ((TextView) convertView.findViewById(R.id.trans_type)).setText(item.description);
        ((TextView) convertView.findViewById(R.id.trans_date)).setText(item.create_time);
        ((TextView) convertView.findViewById(R.id.trans_account)).setText((item.money > 0 ? "+" : "") + item.money);
        return convertView;
    }
}
