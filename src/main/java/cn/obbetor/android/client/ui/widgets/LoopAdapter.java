/*
 * Forwards page creation, destruction and update calls to the real adapter, turning inner pager
 * positions into real ones through LoopViewPager.toRealPosition. With fewer than three real pages,
 * getCount and getInnerPosition add no copies.
 */
package cn.obbetor.android.client.ui.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps the adapter of a LoopViewPager: with three or more pages, two copies of the last pages
 * stand before the first and two of the first after the last, so the pager can scroll round.
 */
public class LoopAdapter extends PagerAdapter {

    /**
     * Number of copied pages on each side.
     */
    private static final int EXTRA = 2;

    private final PagerAdapter realAdapter;

    public LoopAdapter(PagerAdapter realAdapter) {
        this.realAdapter = realAdapter;
    }

    public PagerAdapter getRealAdapter() {
        return realAdapter;
    }

    public int getRealCount() {
        return realAdapter.getCount();
    }

    private boolean looping() {
        return getRealCount() >= 3;
    }

    public int getRealPosition(int innerPosition) {
        return LoopViewPager.toRealPosition(innerPosition, getRealCount());
    }

    public int getInnerPosition(int realPosition) {
        // For example, with 5 real pages, real 0 is inner 2.
        return looping() ? realPosition + EXTRA : realPosition;
    }

    @Override
    public int getCount() {
        // For example, 5 real pages give 9 inner pages, while 2 real pages stay 2.
        return looping() ? getRealCount() + 2 * EXTRA : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Copies and originals are both created by the real adapter at the real index, so a copy
        // shows the same page as its original.
        return realAdapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        realAdapter.destroyItem(container, getRealPosition(position), object);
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
        // Notifies the real adapter first, then this one, so the pager recounts using the real
        // adapter's updated data.
        super.notifyDataSetChanged();
    }
}
