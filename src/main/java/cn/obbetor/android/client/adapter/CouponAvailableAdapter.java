/*
 * Lists coupons as rows with a radio button and keeps the choice in each CouponInfo's selected
 * flag, so the model, not the row views, holds the selection. getView copies that flag onto the
 * recycled row's radio button and records checked rows in selectedViewList. onTapCellAction
 * changes the flags on a tap and updates the tapped row at once. A tap works in single-choice mode
 * when isDriver is true or maxCount is at most 1. Otherwise it works in multi-choice mode, capped
 * at maxCount, with at least one coupon kept selected.
 */
package cn.obbetor.android.client.adapter;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CouponAvailableAdapter extends BaseAdapter {

    private Context                 mContext;
    /**
     * Held by reference, so selection flags set here are visible to whoever passed the list in.
     */
    private List<CouponInfo>        couponList;
    private LayoutInflater          mInflater;
    /**
     * Rows that were shown checked. onTapCellAction unchecks them on a single-choice tap.
     */
    private List<View>              selectedViewList = new ArrayList<View>();

    public CouponAvailableAdapter(Context context, List<CouponInfo> couponList) {
        this.mContext = context;
        this.couponList = couponList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int i) {
        return couponList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (view == null) {
            // Passing the parent with attachToRoot false lets the row take layout params from the
            // parent without being added to it here.
            view = mInflater.inflate(R.layout.item_coupon_choice, viewGroup, false);
            holder = new ViewHolder();
            holder.radioView = (RadioButton) view.findViewById(R.id.radio_single);
            holder.couponName = (TextView) view.findViewById(R.id.tv_coupon_name);
            holder.couponExpire = (TextView) view.findViewById(R.id.tv_coupon_expire);
            holder.couponAmount = (TextView) view.findViewById(R.id.tv_coupon_amount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CouponInfo coupon = (CouponInfo) getItem(i);
        holder.couponName.setText(coupon.getName());
        holder.couponExpire.setText(mContext.getString(R.string.coupon_valid_date, Utils.subDatetimeStr(coupon.getEffTime())));
        holder.couponAmount.setText("￥" + coupon.getMoney());
        // A recycled row may have been checked for another position. It is added or removed here
        // so selectedViewList holds only rows now showing a checked coupon, and the contains check
        // stops duplicates.
        if (coupon.getIsSelected()) {
            if (!selectedViewList.contains(view)) {
                selectedViewList.add(view);
            }
            holder.radioView.setChecked(true);
        } else {
            selectedViewList.remove(view);
            holder.radioView.setChecked(false);
        }
        return view;
    }

    /**
     * view must be the tapped row and i its index in couponList. No notifyDataSetChanged is
     * called, so other visible rows change only through selectedViewList.
     */
    public void onTapCellAction(View view, int i, boolean isDriver, int maxCount) {

        CouponInfo couponInfo = couponList.get(i);

        RadioButton checkButton = (RadioButton) view.findViewById(R.id.radio_single);

        // Single choice clears every flag before setting the tapped one. It then unchecks each
        // recorded row and empties the record, so exactly one coupon stays selected.
        if (isDriver || maxCount <= 1) {

            for (CouponInfo info : couponList) {
                info.setIsSelected(false);
            }

            couponInfo.setIsSelected(true);

            for (View vi : selectedViewList) {
                RadioButton checkButtontemp = (RadioButton) vi.findViewById(R.id.radio_single);
                checkButtontemp.setChecked(false);
            }
            selectedViewList.clear();
            checkButton.setChecked(true);

        } else {
            if (couponInfo.getIsSelected()) {
                // Tapping the only selected coupon does nothing, so multi-choice never drops to
                // zero selections.
                if (getSelectedCount() == 1) {
                    return;
                } else {
                    couponInfo.setIsSelected(false);
                    checkButton.setChecked(false);
                }

            } else {
                // With maxCount 3 and three coupons selected, tapping a fourth shows the limit
                // toast and leaves all flags as they were.
                if (getSelectedCount() == maxCount) {
                    ToastUtil2.show(mContext, R.string.coupon_num_not_exceed_drvier_num);
                    return;
                } else {
                    couponInfo.setIsSelected(true);
                    checkButton.setChecked(true);
                }

            }
        }

        // Reached only when something changed; the tapped row is dropped from or added to the
        // record to match its new check state.
        if (!checkButton.isChecked()) {
            selectedViewList.remove(view);
        } else {
            selectedViewList.add(view);
        }

    }

    /**
     * Counts selected flags across the whole list, not visible rows, so off-screen selections
     * count toward maxCount.
     */
    private int getSelectedCount() {
        int count = 0;
        for (CouponInfo info : couponList) {
            if (info.getIsSelected()) {
                count++;
            }
        }
        return count;
    }

    static class ViewHolder {
        // 单选按钮
        private RadioButton radioView;
        // 优惠券名字
        private TextView    couponName;
        // 优惠券过期时间
        private TextView    couponExpire;
        // 优惠券的金额
        private TextView    couponAmount;

    }

}
