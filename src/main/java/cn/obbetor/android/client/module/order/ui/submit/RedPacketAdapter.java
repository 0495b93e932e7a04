/*
 * List adapter for coupon offers. Each ActivityInfo2.CouponInfo fills an item_red_packet row with
 * its display value, unit, name and end date. Rows are recycled through a holder kept in the view
 * tag, so views are looked up only when a row is first inflated.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ad.model.ActivityInfo2;

import java.util.List;

/**
 * 红包OFFER列表Adapter
 *
 */
public class RedPacketAdapter extends BaseAdapter {

    private List<ActivityInfo2.CouponInfo> packets;
    private Context context;

    public RedPacketAdapter(Context context, List<ActivityInfo2.CouponInfo> packets) {
        this.context = context;
        this.packets = packets;
    }


    @Override
    public int getCount() {
        return packets.size();
    }

    @Override
    public Object getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id is not tied to a coupon if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedPacketViewHolder holder = null;

        if (convertView == null) {
            holder = new RedPacketViewHolder();
            convertView = LayoutInflater.from(context).inflate( R.layout.item_red_packet, null);
            holder.bgView = (ImageView) convertView.findViewById(R.id.ivBg);
            holder.valueView = (TextView) convertView.findViewById(R.id.tvValue);
            holder.unitView = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.descView = (TextView) convertView.findViewById(R.id.tvDesc);

            convertView.setTag(holder);
        } else {
            holder = (RedPacketViewHolder) convertView.getTag();
        }

        // Text fields are overwritten on every call, because a recycled row still shows the
        // previous coupon.
        ActivityInfo2.CouponInfo couponInfo = packets.get(position);
        holder.valueView.setText(couponInfo.numberForShow);
        holder.unitView.setText(couponInfo.unitForShow);
        holder.nameView.setText(couponInfo.name);
        // The description line shows endDate as stored, with no formatting done here.
        holder.descView.setText(couponInfo.endDate);
        return convertView;
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to its adapter.
     */
    class RedPacketViewHolder {
        ImageView bgView;
        TextView valueView;
        TextView unitView;
        View lineView;
        TextView nameView;
        TextView descView;
    }

}
