/*
 * Shows the user's bound coupons, one row each with name, description, expiry text and a usage
 * state. getView picks the row background and state label from the coupon's status string: "1"
 * unused, "2" used, "3" expired.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.util.Utils;

import java.util.List;

public class CouponBindListAdapter extends BaseAdapter {

    private Context          mContext;
    private List<CouponInfo> couponList;

    public CouponBindListAdapter(Context context, List<CouponInfo> couponList) {
        this.mContext = context;
        this.couponList = couponList;

    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CouponInfo Info = couponList.get(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so root layout attributes in item_coupon that depend on a
            // parent are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_coupon_desc);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_coupon_expired);
            viewHolder.state = (TextView) convertView.findViewById(R.id.coupon_use_state);
            viewHolder.coupon_detail = (RelativeLayout) convertView.findViewById(R.id.coupon_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.date.setText(mContext.getString(R.string.coupon_expire_date, Utils.subDatetimeStr(Info.getEffTime())));

        viewHolder.name.setText(Info.getName());
        viewHolder.desc.setText(Info.getDisc());
        // Compared as strings. A status other than "1", "2" or "3" leaves the background and label
        // that a recycled row had for its previous coupon. Calling equals on the status means it
        // must not be null.
        if (Info.getStatus().equals("1")) {
            viewHolder.coupon_detail.setBackgroundResource(R.drawable.coupon_available_bg);
            viewHolder.state.setText(EDJApp.getInstance().getString(R.string.coupon_state_unused));

        } else if (Info.getStatus().equals("2")) {
            viewHolder.coupon_detail.setBackgroundResource(R.drawable.coupon_unavailable_bg);
            viewHolder.state.setText(EDJApp.getInstance().getString(R.string.coupon_state_used));

        } else if (Info.getStatus().equals("3")) {
            viewHolder.coupon_detail.setBackgroundResource(R.drawable.coupon_expired_bg);
            viewHolder.state.setText(EDJApp.getInstance().getString(R.string.coupon_state_expired));
        }

        return convertView;
    }

    /**
     * Built once per inflated row and stored as its tag so later binds skip findViewById.
     */
    class ViewHolder {
        TextView       name;
        TextView       desc;
        TextView       date;
        TextView       state;
        RelativeLayout coupon_detail;
    }

    /**
     * Swaps the list reference only; the caller must call notifyDataSetChanged for the rows to
     * show the new list.
     */
    public void setCouponList(List<CouponInfo> couponList) {
        this.couponList = couponList;
    }

}
