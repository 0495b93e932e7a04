/*
 * A picker overlay that shows drivers as centered, partly visible pages in a ViewPager, with a
 * page indicator and a tappable mask behind them. show copies the given list, installs a fresh
 * adapter, animates the mask and container in, jumps to the page matching the last driver and
 * notifies the listener. Pages come from a pool of item views; a view is flagged recycled when the
 * pager destroys it and is reused before a new one is created. Picking a driver or tapping the
 * mask hides the selector, and the pool and data are cleared only after the hide animation ends.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.widgets.PageControl;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;
import cn.obbetor.android.client.util.ViewAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ViewMapping(R.layout.view_driver_selector)
public class DriverSelector extends FrameLayout implements DriverItemView.OnDriverClickListener {

    @ViewMapping(R.id.view_container)
    private View containerView;

    @ViewMapping(R.id.view_mask)
    private View maskView;

    @ViewMapping(R.id.view_pager)
    private ViewPager pager;

    @ViewMapping(R.id.page_control)
    private PageControl pageControl;

    private DriverPagerAdapter adapter;

    private List<DriverInfo> drivers;
    /**
     * Fraction of the screen width taken by one side's padding; the page transformer adds it to
     * every page position.
     */
    private float pageOffset = 0f;
    private SelectionListener listener;

    /**
     * Pool of every item view created since the last hide. Entries flagged recycled are free for
     * reuse, and all views are guarded by synchronizing on this list.
     */
    private final ArrayList<DriverItemView> itemViews = new ArrayList<DriverItemView>();

    /**
     * xml文件必须有此构造函数
     */
    public DriverSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        drivers = new ArrayList<DriverInfo>();

        addView(ViewMapUtil.map(this));
        setupViews();
    }

    private void setupViews() {
        configurePager();
        maskView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pageControl.setViewPager(pager);
    }

    private void clearItems() {
        drivers.clear();
        itemViews.clear();
    }

    /**
     * Tells the listener first, then fades out the mask and container. Data and pool are cleared
     * in the end callback, so pages stay bound while the animation runs.
     */
    private void hideSelector() {
        if (listener != null) {
            listener.onSelectorShown(DriverSelector.this, false);
        }
        ViewAnimator.hide(maskView);
        ViewAnimator.hide(containerView, 3, new Runnable() {

            @Override
            public void run() {
                clearItems();
                setVisibility(View.GONE);
            }
        });
    }

    private void configurePager() {
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new AlphaPageTransformer());

        int margin = DensityUtil.dp2px(getContext(), 30);
        // Padding centers a page 236dp wide. For example, on a 1080px screen where dp2px of 236 is
        // 708, the padding is 186 on each side and pageOffset is about 0.172.
        int padding = (ScreenUtil3.getScreenWidth() - DensityUtil.dp2px(getContext(), 236)) / 2;

        pageOffset = padding * 1.0f / ScreenUtil3.getScreenWidth();

        pager.setPadding(padding, 0, padding, 0);
        pager.setPageMargin(margin);
    }

    public SelectionListener getListener() {
        return listener;
    }

    public void dismiss() {
        hideSelector();
    }

    /**
     * 获取一个可复用的DriverItemView。如果没有，则创建一个新的view。
     *
     * @param position
     *         数据所在的position.
     */
    private DriverItemView obtainItemView(int position) {
        // Throws if position lies outside the current drivers list.
        DriverInfo driver = drivers.get(position);

        DriverItemView item = null;
        // Reuses the first recycled view or creates one, registers this selector as its click
        // listener and pools it. The position and driver are bound under the same lock that
        // findItemView takes.
        synchronized (itemViews) {
            for (DriverItemView itemView : itemViews) {
                if (itemView.recycled) {
                    item = itemView;
                    break;
                }
            }
            if (item == null) {
                item = new DriverItemView(getContext());
                item.setClickListener(this);
                itemViews.add(item);
            }
            item.recycled = false;
            item.position = position;
            item.bindDriver(driver);
        }
        return item;
    }

    @Override
    public void onDriverSelected(final DriverInfo info) {
        // Hiding starts at once. The listener learns of the pick only after a 100 ms delay, by
        // which time it has already been told the selector is hiding.
        hideSelector();
        if (listener != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    listener.onDriverPicked(DriverSelector.this, info);
                }
            }, 100);
        }
    }

    /**
     * 根据position找到对应的view.
     *
     * @param position
     *         数据所在的position
     * @return 可能为null.
     */
    private DriverItemView findItemView(int position) {
        // Matches only live, non-recycled views, so destroyItem skips a view that is already
        // recycled or was cleared from the pool.
        DriverItemView itemView = null;
        synchronized (itemViews) {
            for (DriverItemView item : itemViews) {
                if (!item.recycled && item.position == position) {
                    itemView = item;
                    break;
                }
            }
        }
        return itemView;
    }

    public void setListener(SelectionListener l) {
        this.listener = l;
    }

    /**
     * The data and adapter are replaced on each call so the pager rebuilds its pages; the page
     * control is rebuilt only after the new adapter is in place.
     */
    public void show(List<DriverInfo> driverList, DriverInfo lastDriver) {
        drivers.clear();
        drivers.addAll(driverList);
        adapter = new DriverPagerAdapter();
        pager.setAdapter(adapter);
        pageControl.rebuild();
        int initPosition = 0;
        setVisibility(VISIBLE);
        ViewAnimator.show(maskView);
        ViewAnimator.show(containerView, 3, null);

        // Falls back to page 0 when there is no last driver or no entry for which equalsDriver
        // matches; the first match wins.
        if (driverList != null && driverList.size() > 0 && lastDriver != null) {
            int count = driverList.size();
            for (int i = 0; i < count; i++) {
                if (lastDriver.equalsDriver(driverList.get(i))) {
                    initPosition = i;
                    break;
                }
            }
        }
        pager.setCurrentItem(initPosition);

        if (listener != null) {
            listener.onSelectorShown(this, true);
        }

    }

    interface SelectionListener {

        void onSelectorShown(DriverSelector selector, boolean shown);

        void onDriverPicked(DriverSelector selector, DriverInfo driver);

    }

    private class DriverPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return drivers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            DriverItemView item = obtainItemView(position);
            view.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Finds the view by position rather than using the object passed in, then marks it
            // recycled so obtainItemView can hand it out again.
            DriverItemView itemView = findItemView(position);
            if (itemView != null) {
                view.removeView(itemView);
                itemView.recycled = true;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return ((DriverItemView) object).position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private class AlphaPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            position = position + pageOffset;
            // setAlpha needs API level 11, so on older devices pages keep their default opacity.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                if (position < 0) {
                    view.setAlpha(0.5f);
                } else if (position > 1) {
                    view.setAlpha(0.5f);
                } else {
                    // Once shifted by pageOffset, alpha is 1 minus the distance from 0.5 inside
                    // the range 0 to 1, and 0.5 outside it. For example, 0.5 gives full opacity
                    // and 0 or 1 gives 0.5, so alpha stays between 0.5 and 1.
                    view.setAlpha(1 - Math.abs(position - 0.5f));
                }
            }
        }
    }
}
