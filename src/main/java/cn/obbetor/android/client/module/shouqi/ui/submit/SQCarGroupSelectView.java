/*
 * Shows a swipeable carousel of car-group options with a price or hint area below it.
 * setCarGroupItems stores the list and runs setupViewPager, which creates or refreshes the adapter
 * and wires page-change and touch forwarding; getSelectedCode and getSelectedName read the pager's
 * current page. The show* methods switch between a price row with an optional discount line and a
 * hint row, and the price tag string is kept as the tag of priceText so getPriceTag can return it.
 */
package cn.obbetor.android.client.module.shouqi.ui.submit;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.SpanBuilder;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 多车型选择View
 */
@ViewMapping(R.layout.view_cargroup_select)
public class SQCarGroupSelectView extends LinearLayout implements View.OnClickListener {

    /**
     * 车型选择
     */
    @ViewMapping(R.id.vp)
    private ViewPager               viewPager;

    /**
     * 费用
     */
    @ViewMapping(R.id.tv_price)
    private TextView                priceText;
    /**
     * Container of the price row; hidden by showPriceDetail, shown by showPriceTag, and the target
     * of setPriceClickListener.
     */
    @ViewMapping(R.id.layout_price)
    private View                    priceLayout;

    /**
     * 选择备注
     */
    @ViewMapping(R.id.layout_tip)
    private View                    tipLayout;

    /**
     * 选择备注
     */
    @ViewMapping(R.id.tv_tip)
    private TextView                tipText;

    /**
     * Discount line under the price; only made visible by showPriceWithDiscount when a discount is
     * given.
     */
    @ViewMapping(R.id.tv_offset_amount)
    private TextView                offsetAmountText;

    //外层容器，触摸事件转发给viewPager
    @ViewMapping(R.id.layout_viewpager_box)
    private View                    viewPagerBox;

    /**
     * Stays null until setCarGroupItems is called; setupViewPager and the selection getters treat
     * null or empty as nothing to show or select.
     */
    private List<CarGroupItem>      carGroupItems;

    private PageSelectListener      pageSelectListener;

    private CarGroupPagerAdapter    pagerAdapter;

    public SQCarGroupSelectView(Context context) {
        super(context);
        init();
    }

    public SQCarGroupSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * At construction carGroupItems is still null, so the setupViewPager call does nothing until
     * setCarGroupItems supplies a list.
     */
    private void init() {
        View view = ViewMapUtil.map(this);
        addView(view);
        setupViewPager();
    }

    /**
     * Does nothing for a null or empty list. The adapter is created once and later only handed the
     * new list; listeners and pager settings are reapplied on every call, replacing the earlier
     * ones.
     */
    private void setupViewPager() {
        if (carGroupItems != null && carGroupItems.size() > 0) {
            if (pagerAdapter == null) {
                pagerAdapter = new CarGroupPagerAdapter(getContext());
                pagerAdapter.setItems(carGroupItems);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.setItems(carGroupItems);
            }
            // onPageSelected forwards the new index to pageSelectListener if one is set; the other
            // two callbacks are empty.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (pageSelectListener != null) {
                        pageSelectListener.onPageSelected2(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Touches anywhere on the outer box are passed to the pager, so swipes outside the
            // pager's own bounds still turn pages.
            viewPagerBox.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return viewPager.dispatchTouchEvent(event);
                }
            });

            viewPager.setCurrentItem(0, true);
            viewPager.setPageMargin(0);
            // With 5 items the limit is 5, so every page stays alive on both sides while swiping.
            viewPager.setOffscreenPageLimit(carGroupItems.size());
            viewPager.setPageTransformer(true, new ScalePageTransformer());
        }
    }

    /**
     * 获取被选中的车的code
     */
    public String getSelectedCode() {
        // Reads the pager's current page; a position outside the list, or no list at all, gives
        // null rather than an exception.
        int pos = viewPager.getCurrentItem();
        if (pos >= 0 && carGroupItems != null && pos < carGroupItems.size()) {
            return carGroupItems.get(pos).code;
        }
        return null;
    }

    /**
     * 获取被选中车型的副标题
     */
    public String getSelectedName() {
        // Same bounds check as getSelectedCode, but returns the subtitle, which is empty rather
        // than null when unset.
        int pos = viewPager.getCurrentItem();
        if (pos >= 0 && carGroupItems != null && pos < carGroupItems.size()) {
            return carGroupItems.get(pos).getSubtitle();
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void setPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    /**
     * 显示提示语，隐藏价格
     *
     * @param hintTag 类型
     * @param hint    提示语
     */
    public void showPriceDetail(String hintTag, String hint) {
        // The tag is stored on priceText even though the price row is hidden, so getPriceTag still
        // returns hintTag afterwards; the discount line is hidden too.
        priceLayout.setVisibility(GONE);
        tipLayout.setVisibility(VISIBLE);
        offsetAmountText.setVisibility(GONE);
        priceText.setTag(hintTag);
        tipText.setText(hint);
    }

    public void setPriceClickListener(OnClickListener onClickListener) {
        priceLayout.setOnClickListener(onClickListener);
    }

    /**
     * 显示计价Tag
     *
     * @param priceTag 类型
     * @param price    价格
     */
    public void showPriceTag(String priceTag, String price) {
        // Unlike showPriceDetail, this leaves the discount line's visibility as it was;
        // showPriceWithDiscount sets it right after.
        priceLayout.setVisibility(VISIBLE);
        tipLayout.setVisibility(GONE);
        priceText.setTag(priceTag);
        priceText.setText(price);
    }

    /**
     * 显示优惠信息
     *
     * @param price    价格
     * @param discount 优惠金额
     */
    public void showPriceWithDiscount(String priceTag, String price, String desc, String discount) {
        // Example: desc empty and discount "5" gives "本单预计优惠金额5元" at size 10, with only "5"
        // colored, the span running from desc.length() 8 to 8 + 1 = 9.
        showPriceTag(priceTag, price);
        // An empty or null discount hides the line; desc gets its default only when a discount is
        // present.
        if (!TextUtils.isEmpty(discount)) {
            if (TextUtils.isEmpty(desc)) {
                desc = "本单预计优惠金额";
            }

            String discountText = desc + discount + "元";
            int color = getResources().getColor(R.color.edj_red);
            offsetAmountText.setVisibility(VISIBLE);
            offsetAmountText.setText(
                    new SpanBuilder(discountText)
                            .setAbsoluteSize(10, 0, discountText.length())
                            .setForegroundColor(color, desc.length(), desc.length() + discount.length()).build());
        } else {
            offsetAmountText.setVisibility(GONE);
        }
    }

    public String getPriceTag() {
        return (String) priceText.getTag();
    }

    public String getPriceText() {
        return priceText.getText().toString();
    }

    /**
     * 设置CarGroupItems
     */
    public void setCarGroupItems(List<CarGroupItem> carGroupItems) {
        this.carGroupItems = carGroupItems;
        setupViewPager();
    }

    public static interface PageSelectListener {

        void onPageSelected2(int position);
    }

    /**
     * getCount reads items directly, so setupViewPager calls setItems before attaching the adapter
     * to the pager.
     */
    private class CarGroupPagerAdapter extends PagerAdapter {
        Context          context;
        LayoutInflater   inflater;
        List<CarGroupItem> items;

        int                selectedPosition = 0;

        public CarGroupPagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<CarGroupItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public float getPageWidth(int position) {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container, so the view itself is the
            // key object that isViewFromObject compares.
            View view = inflater.inflate(R.layout.view_pager_image, null);

            ImageView iv = view.findViewById(R.id.iv);
            TextView tvName = view.findViewById(R.id.tv_name);
            CarGroupItem item = items.get(position);
            if (item != null) {
                tvName.setText(item.getName());
                // Glide shows car_34 while loading and on failure; an unset URL reaches it as an
                // empty string via getImageUrl.
                Glide.with(context).load(item.getImageUrl())
                        .placeholder(R.drawable.car_34)
                        .error(R.drawable.car_34)
                        .into(iv);
            }
            container.addView(view);
            return view;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged destroy and re-create every page, so a new
         * item list is fully redrawn.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Plain data holder for one car group; the getters turn null or empty strings into empty
     * strings.
     */
    public static class CarGroupItem {
        public String name;
        public String title;
        public int    sortOrder;
        public String code;
        public String imageUrl;
        public String subtitle;

        public CarGroupItem() {

        }

        public CarGroupItem(String name, String subtitle) {
            this.name = name;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return TextUtils.isEmpty(subtitle) ? "" : subtitle;
        }

        public String getCode() {
            return TextUtils.isEmpty(code) ? "" : code;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }

        public String getImageUrl() {
            return TextUtils.isEmpty(imageUrl) ? "" : imageUrl;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? "" : title;
        }
    }

    /**
     * Scales pages by their distance from center, down to 0.8, and sets alpha 0.6 on every page
     * outside the [0, 1) range, 1.0 inside it.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;

        @TargetApi(11)
        @Override
        public void transformPage(View page, float position) {

            // Example: position 0.1 gives scale 0.9, while any absolute position of 0.2 or more
            // gives 0.8.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));

            if (position < -1.0f) {
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.6f);
            } else if (position < 0.0f) {
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.6f);
            } else if (position >= 0.0f && position < 1.0f) {
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(1.0f);
            } else if (position >= 1.0f) {
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.6f);
            }
        }
    }
}
