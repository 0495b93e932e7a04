/*
 * List adapter that shows each nearby driver as a DriverItemView card. It reuses the recycled card
 * when the list offers one and binds it to the driver at that position.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.ui.driver.DriverItemView;

/** Nearby drivers of the map screen as a list of driver cards. */
public class DriverListAdapter2 extends BaseAdapter {

    private final Context context;
    private final List<DriverInfo> drivers;

    public DriverListAdapter2(Context context, List<DriverInfo> drivers) {
        this.context = context;
        this.drivers = drivers;
    }

    @Override
    public int getCount() {
        return drivers == null ? 0 : drivers.size();
    }

    @Override
    public Object getItem(int position) {
        return drivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a card is ignored and a fresh card is built instead.
        DriverItemView card = convertView instanceof DriverItemView ? (DriverItemView) convertView : new DriverItemView(context);
        card.bindDriver(drivers.get(position));
        // Making the card non-clickable keeps the card from consuming taps, which leaves row
        // clicks to the list.
        card.setClickable(false);
        return card;
    }
}
