/*
 * Shows a list of coupon cards on a screen that uses the activity_coupons_new layout. onCreate
 * sets up the title bar, fills the coupons list with six TripDetail entries built in code, and
 * then attaches CouponAdapter to the ListView. The adapter reads that same list by position, so
 * the list is filled before initList runs. Each TripDetail field carries one coupon text: the
 * serial number is the name, the title is the validity line, the subtitle is the amount, and
 * detail and remark are the rule lines.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.shouqi.api.response.TripDetail;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.ArrayList;

public class SQCouponsActivity extends BaseActivity {
    private ListView couponListView;
    private TripDetail currentCoupon;
    private ArrayList<TripDetail> coupons = new ArrayList<TripDetail>();
    private double amount;

    /**
     * coupon and currentCoupon point to the same object, so the setters on either fill one entry.
     * Indices 0 to 3 get the first set of texts (four entries) and indices 4 and 5 get the second
     * (two entries).
     */
    private void loadCoupons() {
        for (int i = 0; i < 6; i++) {
            TripDetail coupon = new TripDetail();
            currentCoupon = coupon;
            if (i <= 3) {
                coupon.setSerialNo("新客立减券");
                currentCoupon.setTitle("有效期至2018.09.21");
                currentCoupon.setSubtitle("29");
                currentCoupon.setDetail("1、不限城市，限即时叫代驾；");
                currentCoupon.setRemark("2、最高抵扣28元");
            } else {
                coupon.setSerialNo("春日出行券");
                currentCoupon.setTitle("有效期至2019.09.21");
                currentCoupon.setSubtitle("100");
                currentCoupon.setDetail("1、不限城市，限即时叫代驾,准时；");
                currentCoupon.setRemark("2、最高抵扣38元");
            }
            coupons.add(currentCoupon);
        }
    }

    private void initList() {
        // The adapter needs no arguments because it reads the activity's coupons list directly.
        couponListView = findViewById(R.id.lv_coupon);
        CouponAdapter couponAdapter = new CouponAdapter();
        couponListView.setAdapter(couponAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_coupons_new);
        this.setTitleText(getString(R.string.coupon_new));
        this.setLeftButtonBackground(R.drawable.btn_title_back);
        this.setLeftAndRightText("", "");

        loadCoupons();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class CouponAdapter extends BaseAdapter {
        private ViewHolder holder;

        public CouponAdapter() {
        }

        @Override
        public int getCount() {
            // The list is 6 entries long after loadCoupons.
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no view is offered for reuse, and its ViewHolder is
            // stored as the tag. A reused row gets its holder back from the tag, which skips the
            // findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.activity_coupon, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.messageView = (TextView) convertView.findViewById(R.id.message);
                holder.messageView1 = (TextView) convertView.findViewById(R.id.message1);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The subtitle fills the price view and the title fills the date view, following how
            // loadCoupons stores these texts.
            holder.titleView.setText(coupons.get(position).getSerialNo());
            holder.dateView.setText(coupons.get(position).getTitle());
            holder.messageView.setText(coupons.get(position).getDetail());
            holder.messageView1.setText(coupons.get(position).getRemark());
            holder.priceView.setText(coupons.get(position).getSubtitle());
            return convertView;
        }

        /**
         * Caches the five text views of one row so a reused row can be refilled without searching
         * its children again.
         */
        private class ViewHolder {
            TextView titleView;
            TextView messageView;
            TextView messageView1;
            TextView dateView;
            TextView priceView;
        }
    }
}
