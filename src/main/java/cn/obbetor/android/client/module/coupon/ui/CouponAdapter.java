/*
 * Shows a list of coupons as selectable cards, each with a single-choice radio marker and a detail
 * section that folds open and shut. The dialog feeds coupons in through setData. Selection is kept
 * as one coupon id rather than a position, so each bound row compares its own id with it and
 * redraws after notifyDataSetChanged. A row click reports only the adapter position to the
 * listener, which decides what to select. The expanded or folded state of the details lives on
 * each CouponResponse in its isVisible flag, so it survives view recycling and rebinding.
 */
package cn.obbetor.android.client.module.coupon.ui;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.ui.view.RoundedBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Assigned only here and refilled in place by setData, so the adapter holds its own list of
     * the caller's items.
     */
    private List<CouponResponse> coupons = new ArrayList<>();
    /**
     * Receives the clicked row's position; the adapter itself changes no selection on click.
     */
    public CouponDialog.OnCouponClickListener listener;
    /**
     * Id of the checked coupon; empty or "0" means nothing is selected, which is how
     * hasCouponSelected reads it.
     */
    private String selectedCouponId;

    public CouponAdapter(Context context, String couponId) {
        this.context = context;
        this.selectedCouponId = couponId;
    }

    public void setOnCouponClickListener(CouponDialog.OnCouponClickListener onCouponClickListener) {
        this.listener = onCouponClickListener;
    }

    public boolean hasCouponSelected() {
        return !TextUtils.isEmpty(selectedCouponId) && !selectedCouponId.equals("0");
    }

    @Override
    public int getItemCount() {
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((CouponViewHolder) holder).bind(context, coupons.get(position), selectedCouponId);
        // The position is captured at bind time, and the listener looks the coupon up by that
        // index in its own list.
        if (((CouponViewHolder) holder).getRootView() != null) {
            ((CouponViewHolder) holder).getRootView().setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCouponClick(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_choice, parent, false));
    }

    public void setData(List<CouponResponse> datas) {
        if (coupons != null) {
            coupons.clear();
            // Copies the items, so later changes to the caller's list do not reach the adapter
            // until setData is called again.
            coupons.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        // An empty id matches no row, so after the refresh every radio button is drawn unchecked.
        selectedCouponId = "";
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        // An out-of-range position, such as 0 on an empty list, leaves the selection untouched.
        if (coupons != null && coupons.size() > position) {
            selectedCouponId = coupons.get(position).couponId;
            notifyDataSetChanged();
        }
    }

    /**
     * The position is used only for the bounds check; the selection becomes the id passed in.
     */
    public void selectCouponId(int position, String couponId) {
        if (coupons != null && coupons.size() > position) {
            selectedCouponId = couponId;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one coupon card and redraws them for each bound coupon; context and
     * selectedId are refreshed on every bind.
     */
    static class CouponViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout background;
        private ImageView topImage;
        private RadioButton radioButton;
        private TextView nameText;
        private TextView expiredText;
        private TextView moneyText;
        private TextView descText;
        private TextView detailText;
        private View divider;
        private TextView unavailableText;
        private Context context;
        private View rootView;
        private String selectedId;

        public CouponViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            background = itemView.findViewById(R.id.rll_item_bg);
            topImage = itemView.findViewById(R.id.iv_top_bg);
            radioButton = itemView.findViewById(R.id.radio_single);
            nameText = itemView.findViewById(R.id.tv_coupon_name);
            expiredText = itemView.findViewById(R.id.tv_coupon_expired);
            moneyText = itemView.findViewById(R.id.tv_coupon_money);
            descText = itemView.findViewById(R.id.tv_coupon_desc);
            divider = itemView.findViewById(R.id.iv_line);
            detailText = itemView.findViewById(R.id.tv_detail);
            unavailableText = itemView.findViewById(R.id.tv_unavaliable);
        }

        /**
         * 金额前缀字号设为18dp
         */
        private SpannableString getMoneyText(CouponResponse coupon) {
            // Example: rmb "¥" and numberForShow "20" give "¥20"; start is 3 − 2 = 1, so only the
            // "¥" prefix gets the 18dp size and the amount keeps the size from the layout.
            String allText = coupon.rmb + coupon.numberForShow;
            int start = allText.length() - String.valueOf(coupon.numberForShow).length();
            SpannableString spannableString = new SpannableString(allText);

            spannableString
                    .setSpan(new AbsoluteSizeSpan(18, true), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        /**
         * Draws the detail section to match the stored isVisible flag without changing it: shown
         * with the fold icon when true, hidden with the open icon when false.
         */
        private void expandDetail(CouponResponse couponEntity) {

            divider.setVisibility(couponEntity.isVisible ? View.VISIBLE : View.GONE);
            detailText.setVisibility(couponEntity.isVisible ? View.VISIBLE : View.GONE);

            if (couponEntity.isVisible) {
                Drawable img = context.getResources().getDrawable(R.drawable.coupon_fold);
                // setCompoundDrawables needs the drawable's bounds to be set first; without them
                // the icon is drawn with empty bounds.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                descText.setCompoundDrawables(null, null, img, null);
            } else {
                Drawable img = context.getResources().getDrawable(R.drawable.coupon_open);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                descText.setCompoundDrawables(null, null, img, null);
            }
        }

        /**
         * Draws the state opposite to isVisible and then flips the flag, so after a tap the view
         * and the stored flag agree and later rebinds redraw the same state.
         */
        private void toggleDetail(CouponResponse couponEntity) {

            divider.setVisibility(couponEntity.isVisible ? View.GONE : View.VISIBLE);
            detailText.setVisibility(couponEntity.isVisible ? View.GONE : View.VISIBLE);

            if (!couponEntity.isVisible) {
                Drawable img = context.getResources().getDrawable(R.drawable.coupon_fold);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                descText.setCompoundDrawables(null, null, img, null);
            } else {
                Drawable img = context.getResources().getDrawable(R.drawable.coupon_open);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                descText.setCompoundDrawables(null, null, img, null);
            }

            // Flipped only after drawing, because the branches above read the old value.
            couponEntity.isVisible = !couponEntity.isVisible;
        }

        public void bind(Context mContext, CouponResponse couponEntity, String couponId) {
            context = mContext;
            selectedId = couponId;
            //面额
            if (couponEntity.couponType == 1) {
                moneyText.setText(getMoneyText(couponEntity));

                if (!TextUtils.isEmpty(couponEntity.unitForShowNew)) {
                    unavailableText.setText(couponEntity.unitForShowNew);
                } else {
                    unavailableText.setText("");
                }
            } else {
                moneyText.setText(couponEntity.numberForShow);

                if (!TextUtils.isEmpty(couponEntity.unitForShowNew)) {
                    unavailableText.setText(couponEntity.unitForShowNew);
                } else {
                    unavailableText.setText("");
                }
            }

            int color = resolveAccentColor(couponEntity);

            //颜色
            moneyText.setTextColor(color);
            // The bitmap is decoded again on every bind and wrapped for the top image background.
            Bitmap myBitmap = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.coupon_blue);
            RoundedBitmapDrawable roundedBitmapDrawable = new RoundedBitmapDrawable(myBitmap, (float) 8.0, 0);
            topImage.setBackground(roundedBitmapDrawable);

            background.setBackgroundResource(R.drawable.coupon_bg);

            //优惠券名
            nameText.setText(couponEntity.couponName);
            nameText.setTextColor(EDJApp.getInstance().getResources().getColor(R.color.text_color_666));

            //有效期
            if (!TextUtils.isEmpty(couponEntity.validTime)) {
                expiredText.setText(couponEntity.validTime);
            } else {
                expiredText.setText("");
            }

            expiredText.setTextColor(EDJApp.getInstance().getResources().getColor(R.color.text_color_666));

            //详情
            detailText.setText(couponEntity.couponDetail);

            //单选
            radioButton.setVisibility(View.VISIBLE);
            // The radio is checked only when the coupon has a non-empty id equal to the selected
            // id, so an empty selection checks no row.
            if (TextUtils.isEmpty(couponEntity.couponId) || !couponEntity.couponId.equals(selectedId)) {
                radioButton.setChecked(false);
            } else {
                radioButton.setChecked(true);
            }

            // Restores the stored expand state, since a recycled view may still show another
            // coupon's details.
            expandDetail(couponEntity);

            // The click handler reads its coupon from the tag set on this bind, so it toggles the
            // coupon this view currently shows.
            descText.setTag(couponEntity);
            descText.setOnClickListener(v -> toggleDetail((CouponResponse) v.getTag()));
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * Returns the same color for every coupon; the argument is not read.
         */
        private int resolveAccentColor(CouponResponse couponEntity) {
            return context.getResources().getColor(R.color.text_color_00a0e9);
        }
    }
}
