/*
 * ViewPager that wraps every adapter it is given in a LoopAdapter and converts between the
 * adapter's inner positions and real page positions. getCurrentItem and setCurrentItem take real
 * positions. The page listener set by a caller receives real positions through an internal
 * listener, which stays registered with the superclass. When scrolling settles on the first or
 * last inner page, or goes idle, the pager jumps without animation to the matching real page.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

public class LoopViewPager extends ViewPager {

    /**
     * Counts below 3 pass through; otherwise the position shifts back by 2 and wraps, e.g. count
     * 5: 0 gives -2, so 3, and 7 gives 0.
     */
    public static int toRealPosition(int position, int count) {

        if (count < 3) {
            return position;
        }

        if (count == 0) {
            return 0;
        } else {
            int pos = (position - 2) % count;
            return pos < 0 ? pos + count : pos;
        }
    }

    public void notifyDataChanged() {
        if (loopAdapter != null) {
            loopAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // getAdapter hands back the caller's adapter, not this wrapper.
        loopAdapter = new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
    }

    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Returns 0 when no adapter has been set.
        return loopAdapter != null ? loopAdapter.getRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Needs an adapter to have been set, since the real position is mapped to an inner one
        // first.
        super.setCurrentItem(loopAdapter.getInnerPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Does nothing when already on that page; otherwise scrolls smoothly.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only stored, so the internal listener registered with the superclass keeps receiving
        // events and passes on real positions.
        this.userPageListener = listener;
    }

    public LoopViewPager(Context context) {
        super(context);
        registerInternalListener();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerInternalListener();
    }

    OnPageChangeListener userPageListener;
    private LoopAdapter loopAdapter;

    private void registerInternalListener() {
        super.setOnPageChangeListener(internalPageListener);

    }

    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        private float lastPositionOffset = -1;
        // Stops a page from being reported twice in a row, as when an edge jump lands on the page
        // already reported.
        private float lastSelectedPosition = -1;

        @Override
        public void onPageSelected(int position) {
            position = loopAdapter.getRealPosition(position);
            if (lastSelectedPosition != position) {
                lastSelectedPosition = position;
                if (userPageListener != null) {
                    userPageListener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (loopAdapter != null) {
                int curPostion = loopAdapter.getRealPosition(position);

                // settled on the first or last inner page: jump to the matching real page
                if (positionOffset == 0 && this.lastPositionOffset == 0
                        && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(curPostion, false);
                }

                position = curPostion;
            }
            lastPositionOffset = positionOffset;
            if (userPageListener != null) {
                // On the last real page, an offset above 0.5 is reported as page 0 and otherwise
                // as the last page, both with no offset.
                if (position != loopAdapter.getRealCount() - 1) {
                    userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > 0.5) {
                        userPageListener.onPageScrolled(0, 0f, 0);
                    } else {
                        userPageListener.onPageScrolled(position, 0f, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            if (loopAdapter != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int curPostion = loopAdapter.getRealPosition(position);
                // Once the scroll is idle, the current inner page is reset to its real page
                // without animation.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setCurrentItem(curPostion, false);
                }
            }

            if (userPageListener != null) {
                userPageListener.onPageScrollStateChanged(state);
            }

        }

    };
}
