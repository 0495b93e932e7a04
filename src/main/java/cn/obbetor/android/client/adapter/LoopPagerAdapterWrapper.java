package cn.obbetor.android.client.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.obbetor.android.client.widgets.LoopViewPager;

/** widgets.LoopViewPager's adapter: with three or more pages, two copies of the pages at each end stand beyond the other end. */
public class LoopPagerAdapterWrapper extends PagerAdapter {
    private static final int EXTRA = 2;
    private final PagerAdapter realAdapter;

    public LoopPagerAdapterWrapper(PagerAdapter realAdapter) {
        this.realAdapter = realAdapter;
    }

    public PagerAdapter getRealAdapter() {
        return realAdapter;
    }

    public int getRealCount() {
        return realAdapter.getCount();
    }

    public int toRealPosition(int innerPosition) {
        return LoopViewPager.toRealPosition(innerPosition, getRealCount());
    }

    public int toInnerPosition(int realPosition) {
        return getRealCount() >= 3 ? realPosition + EXTRA : realPosition;
    }

    @Override
    public int getCount() {
        return getRealCount() >= 3 ? getRealCount() + 2 * EXTRA : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return realAdapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        realAdapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return realAdapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        realAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        realAdapter.finishUpdate(container);
    }

    @Override
    public void notifyDataSetChanged() {
        realAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }
}
