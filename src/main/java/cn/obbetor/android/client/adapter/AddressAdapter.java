/*
 * List adapter for address search results, showing each Address's name and, when present, its
 * address line in the shared ui_item_address row layout. Rows are recycled through convertView, so
 * every visible field is set again on each call.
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
import cn.obbetor.android.client.beans.Address;

/** Address search results: name and address line. */
public class AddressAdapter extends BaseAdapter {

    private final Context context;
    private final List<Address> addresses;

    public AddressAdapter(Context context, List<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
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
        Address item = getItem(position);
        ((TextView) convertView.findViewById(R.id.ui_address_name)).setText(item.name);
        TextView detail = (TextView) convertView.findViewById(R.id.ui_address_detail);
        detail.setText(item.address);
        // Visibility is set both ways because a recycled row may have hidden this line for an
        // earlier item with an empty address.
        detail.setVisibility(TextUtils.isEmpty(item.address) ? View.GONE : View.VISIBLE);
        // The children indicator of the shared layout is not used here and is always hidden.
        convertView.findViewById(R.id.ui_address_children).setVisibility(View.GONE);
        return convertView;
    }
}
