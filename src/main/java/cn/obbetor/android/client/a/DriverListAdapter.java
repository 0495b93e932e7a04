/*
 * Adapts a driver list to plain text rows built in code, with no layout file.
 */
package cn.obbetor.android.client.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.DriverRecord;

/** The "my drivers" rows: the driver's name, marked while the driver is serving someone. */
public class DriverListAdapter extends BaseAdapter {
    private final Context context;
    private final List<DriverRecord> drivers;

    public DriverListAdapter(Context context, List<DriverRecord> drivers) {
        this.context = context;
        this.drivers = drivers;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return drivers == null ? 0 : drivers.size();
    }

    @Override
    public DriverRecord getItem(int position) {
        return drivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 14 dp in pixels, e.g. density 3.0 gives 42.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(16);
        DriverRecord d = getItem(position);
        // Status "0" shows the name alone; any other status, null included, appends the servicing
        // label.
        row.setText("0".equals(d.getStatus()) ? d.getName() : d.getName() + "  " + context.getString(R.string.driver_servicing));
        return row;
    }
}
