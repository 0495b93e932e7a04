/*
 * ListView adapter over a coupon list, where each row shows the coupon's money, name, validity
 * period and a check box. The selection lives in a list the caller passes in, and setItemSelected
 * and clearSelection change that list in place, so the caller reads the choice from its own list.
 * setItemSelected can rebind a given row view at once, before notifyDataSetChanged redraws the
 * rest.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CouponResponse;

/** Coupons to pick for an order; the selection is kept in the list the screen hands over. */
public class CouponChoiceAdapter extends BaseAdapter {

    private final Context context;
    private final List<CouponResponse> coupons;
    /**
     * Shared with the caller and changed in place. Membership is tested with List.contains, so
     * CouponResponse equality decides which rows show as checked.
     */
    private final List<CouponResponse> selected;

    public CouponChoiceAdapter(Context context, List<CouponResponse> coupons, List<CouponResponse> selected) {
        this.context = context;
        this.coupons = coupons;
        this.selected = selected;
    }

    public void clearSelection() {
        // Empties the caller's own list, not a copy, then redraws so every check box clears.
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects the coupon at position, or with toggle deselects it when already selected. With one
     * choice allowed the new coupon replaces the old; otherwise no more than maxChoice are kept.
     */
    public void setItemSelected(View view, int position, boolean toggle, int maxChoice) {
        CouponResponse coupon = getItem(position);
        if (selected.contains(coupon)) {
            if (toggle) selected.remove(coupon);
        } else if (maxChoice <= 1) {
            // With maxChoice 1, or 0 or negative, a newly tapped coupon replaces whatever was
            // selected.
            selected.clear();
            selected.add(coupon);
        } else if (selected.size() < maxChoice) {
            selected.add(coupon);
        }
        // Rebinds the tapped row straight away so its check box shows the new state before the
        // list refresh; a null view skips this step.
        if (view != null) bind(view, coupon);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null coupon list counts as zero rows, so the list then asks for no items.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public CouponResponse getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused, and bind rewrites every field, including the check
            // box, so no state is left over from the row's last coupon.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_coupon_choice, parent, false);
        }
        bind(convertView, getItem(position));
        return convertView;
    }

    private void bind(View view, CouponResponse coupon) {
        ((TextView) view.findViewById(R.id.ui_coupon_money)).setText(coupon.couponMoney);
        ((TextView) view.findViewById(R.id.ui_coupon_name)).setText(coupon.couponName);
        // A non-empty validTime is shown first. Otherwise the start-to-end range is shown only
        // when an end exists, and without one the text is empty; for example, no validTime with
        // start A and end B shows "A - B".
        String time = !TextUtils.isEmpty(coupon.validTime) ? coupon.validTime
                : TextUtils.isEmpty(coupon.useTimeEnd) ? "" : coupon.useTimeStart + " - " + coupon.useTimeEnd;
        ((TextView) view.findViewById(R.id.ui_coupon_time)).setText(time);
        ((CheckBox) view.findViewById(R.id.ui_coupon_check)).setChecked(selected.contains(coupon));
    }
}
