/*
 * Feeds a list view with address search results: each row shows the name, a detail line and,
 * outside start mode, one tappable chip per sub-point. A chip tap builds an address from the
 * parent and the sub-point and hands it to the select listener; taps on the row itself are left to
 * the list view's own item listener.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.search.model.PoiChild;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

/** Address search results: name and detail; sub-points (gates, terminals) are shown as chips that pick that point. */
public class AddressListAdapter extends BaseAdapter {

    public interface AddressSelectListener {
        void onAddressSelected(AddressInfo2 address);
    }

    private final Context context;
    private final List<AddressInfo2> addresses;
    /**
     * Compared with SelectAddressActivity.MODE_START to decide whether sub-point chips are shown.
     */
    private final int addressFrom;
    private AddressSelectListener selectListener;

    /** addressFrom: the mode of the picker (0 start, 1 destination), -1 when none. */
    public AddressListAdapter(Context context, List<AddressInfo2> addresses, int addressFrom) {
        this.context = context;
        this.addresses = addresses;
        this.addressFrom = addressFrom;
    }

    public void setAddressSelectListener(AddressSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public AddressInfo2 getItem(int position) {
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
        final AddressInfo2 item = getItem(position);
        ((TextView) convertView.findViewById(R.id.ui_address_name)).setText(item.getName());
        TextView detail = (TextView) convertView.findViewById(R.id.ui_address_detail);
        // The detail falls back to the address; when both are empty the line is hidden rather than
        // left blank.
        String text = !TextUtils.isEmpty(item.getDetail()) ? item.getDetail() : item.getAddress();
        detail.setText(text);
        detail.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        LinearLayout children = (LinearLayout) convertView.findViewById(R.id.ui_address_children);
        // Rows are reused, so chips of the row's previous address are removed before new ones are
        // added.
        children.removeAllViews();
        boolean showChildren = addressFrom != SelectAddressActivity.MODE_START && item.children != null && !item.children.isEmpty();
        children.setVisibility(showChildren ? View.VISIBLE : View.GONE);
        if (showChildren) {
            for (final PoiChild child : item.children) {
                TextView chip = new TextView(context);
                // The chip prefers the display name and falls back to the plain name.
                chip.setText(TextUtils.isEmpty(child.showName) ? child.name : child.showName);
                chip.setPadding(0, 0, 24, 0);
                chip.setTextColor(0xff3d94d3);
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectListener != null) selectListener.onAddressSelected(toAddress(item, child));
                    }
                });
                children.addView(chip);
            }
        }
        return convertView;
    }

    private static AddressInfo2 toAddress(AddressInfo2 parent, PoiChild child) {
        AddressInfo2 a = AddressInfo2.newInstance();
        // With parent "Airport" and child "T2" the name becomes "Airport-T2"; the child's plain
        // name is used, not its display name.
        a.name = parent.getName() + "-" + child.name;
        a.address = parent.getAddress();
        a.detail = parent.getDetail();
        a.cityId = parent.getCityId();
        a.cityName = parent.getCityName();
        // The sub-point's own coordinates win; without them the parent's coordinates are kept.
        if (child.location != null) {
            a.latitude = child.location.latitude;
            a.longitude = child.location.longitude;
        } else {
            a.latitude = parent.latitude;
            a.longitude = parent.longitude;
        }
        return a;
    }
}
