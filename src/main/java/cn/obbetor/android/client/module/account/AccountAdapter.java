/*
 * BaseAdapter over a list of AccountItem. updateData swaps the list and calls notifyDataSetChanged
 * so the ListView redraws. getView reuses a row when convertView is given and inflates only when
 * it is null, then fills the title, value and icon.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.model.AccountItem;

/** Rows of the "my account" list: icon, title and value. */
public class AccountAdapter extends BaseAdapter {

    private final Context context;
    private List<AccountItem> items;

    public AccountAdapter(Context context, List<AccountItem> items) {
        this.context = context;
        this.items = items;
    }

    public void updateData(List<AccountItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public AccountItem getItem(int position) {
        // No range or null check here; positions are expected below getCount().
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_two_text, parent, false);
        }
        AccountItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.ui_item_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.ui_item_value)).setText(item.value);
        ImageView icon = (ImageView) convertView.findViewById(R.id.ui_item_icon);
        // Visibility is set on every bind because rows are recycled. Without it, a reused row that
        // showed an icon would keep it for an item with none. Glide loads only when an icon URL is
        // present.
        icon.setVisibility(TextUtils.isEmpty(item.icon) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.icon)) Glide.with(context).load(item.icon).into(icon);
        return convertView;
    }
}
