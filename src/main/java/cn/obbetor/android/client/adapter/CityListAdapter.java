/*
 * List adapter for a city picker sorted into index-letter groups, plus a lookup that finds where a
 * letter's group starts so the list can jump to it. Each row shows the city name. The letter
 * header appears only on the first row of each run of equal index values, so the list must already
 * be ordered by index.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CityListResponse.CityItem;

/** Cities grouped by index letter: the first city of each letter shows the letter above it. */
public class CityListAdapter extends BaseAdapter {

    private final Context context;
    private final List<CityItem> cities;

    public CityListAdapter(Context context, List<CityItem> cities) {
        this.context = context;
        this.cities = cities;
    }

    /** Position of the first city under the letter, or -1. */
    public int getPositionForLetter(String letter) {
        // Linear scan that ignores case: letter "b" matches the first city whose index is "B".
        // With no match, or with a null list or letter, the result is -1.
        if (cities == null || letter == null) return -1;
        for (int i = 0; i < cities.size(); i++) {
            if (letter.equalsIgnoreCase(cities.get(i).index)) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_address, parent, false);
        }
        CityItem city = cities.get(position);
        // Compares each row's index with the previous row's. For example, indexes A, A, B put
        // headers on rows 0 and 2. TextUtils.equals treats two null indexes as equal.
        boolean first = position == 0 || !TextUtils.equals(city.index, cities.get(position - 1).index);
        // The detail text view of the shared address row layout is reused as the letter header.
        TextView letter = (TextView) convertView.findViewById(R.id.ui_address_detail);
        letter.setText(city.index);
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.ui_address_name)).setText(city.name);
        convertView.findViewById(R.id.ui_address_children).setVisibility(View.GONE);
        return convertView;
    }
}
