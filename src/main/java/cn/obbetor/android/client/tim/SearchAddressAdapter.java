/*
 * Backs the address ListView with its own list of AddressInfo2 rows. Each row shows a name, an
 * address and a check icon when the entry is selected. The activity replaces the whole list with
 * setAddresses or empties it with clearAddresses, and both notify the list view so it redraws.
 */
package cn.obbetor.android.client.tim;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址列表适配器
 */
public class SearchAddressAdapter extends BaseAdapter {

    // 地址列表
    private List<AddressInfo2> items;
    // 布局加载器
    private LayoutInflater inflater;
 
    public SearchAddressAdapter(Context context) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }
 
    /**
     * 设置地址信息
     */
    public void setAddresses(List<AddressInfo2> addressInfos) {
        // Items are copied into the adapter's own list, so the caller can keep and change its
        // list. The AddressInfo2 objects themselves are shared, so a changed selected flag shows
        // after the next notify.
        if (items != null) {
            items.clear();
        }
        items.addAll(addressInfos);
        notifyDataSetChanged();
    }
    public void clearAddresses() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the address; the activity reads addresses from
        // its own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled. A new row is inflated, and its views cached in a ViewHolder tag, only
        // when no convertView is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_add, null);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressInfo2 addressInfo = items.get(position);
        // The name and address lines collapse with GONE when their text is empty. Visibility is
        // set on every bind because a recycled row keeps the previous entry's state.
        if (TextUtils.isEmpty(addressInfo.getName())) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(addressInfo.getName());
            holder.nameView.setVisibility(View.VISIBLE);
        }

        holder.addressView.setText(addressInfo.address);
        holder.addressView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(addressInfo.address)) {
            holder.addressView.setVisibility(View.GONE);
        }

        // The icon appears only for entries whose selected flag is set.
        if (addressInfo.selected) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView iconView;
    }
}
