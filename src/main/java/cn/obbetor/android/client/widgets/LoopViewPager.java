/*
 * A ViewPager that wraps whatever adapter it is given in a LoopAdapter so paging can wrap around.
 * It converts between the wrapper's inner positions and real data positions in getAdapter,
 * getCurrentItem and setCurrentItem. A listener installed in both constructors receives the
 * pager's own events, jumps without animation when scrolling settles on an end page of the
 * wrapper, and passes real positions on to the listener set through setOnPageChangeListener.
 */
package cn.obbetor.android.client.widgets;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

import cn.obbetor.android.client.ui.widgets.LoopAdapter;

public class LoopViewPager extends ViewPager {

	private LoopAdapter loopAdapter;
	OnPageChangeListener userPageChangeListener;
	
	/* 将包装适配器中的位置换算为真实数据的位置 */
	public static int toRealPosition(int position, int totalCount) { 
		// With fewer than 3 items the position is returned unchanged.
		if (totalCount < 3) {
			return position;
		} 
		if (totalCount == 0) {
			position = 0;
		} else {
			// Shifts by two and wraps into range: with 5 items, position 1 gives -1, which becomes
			// 4, and position 7 gives 0.
			position = (position - 2) % totalCount;
			if(position < 0){
				position += totalCount;
			}
		}
		return position;
	}
	
	@android.support.annotation.UiThread
	public void notifyDataChanged() {
		if (null != loopAdapter) {
			loopAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
	    loopAdapter = new LoopAdapter(adapter);
	    super.setAdapter(loopAdapter);
	}

	@Override
	public PagerAdapter getAdapter() {
	    // With no adapter set, this returns null.
	    return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
	}

	@Override
	public int getCurrentItem() {
	    // With no adapter set, this reports 0.
	    return loopAdapter != null ? loopAdapter.getRealPosition(super.getCurrentItem()) : 0;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
	    // The real index is mapped to an inner position through the wrapper, so setAdapter must be
	    // called before this.
	    super.setCurrentItem(loopAdapter.getInnerPosition(item), smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
	    // Nothing happens when the real item is already current; otherwise the pager scrolls with
	    // animation.
	    if (getCurrentItem() != item) {
	        setCurrentItem(item, true);
	    }
	}

	private OnPageChangeListener internalPageListener = new OnPageChangeListener() {

		private float previousOffset = -1f;
		private float lastSelectedPage = -1f;

		public void onPageSelected(int position) {
			position = loopAdapter.getRealPosition(position);
			// Stored as a float and compared, so a repeated selection of the same real page, such
			// as after the jump at an end page, is not reported again.
			if (lastSelectedPage != (float) position) {
				lastSelectedPage = (float) position;
				if (userPageChangeListener != null) {
					userPageChangeListener.onPageSelected(position);
				}
			}
		}

		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (loopAdapter != null) {
				int realPosition = loopAdapter.getRealPosition(position);
				int last = loopAdapter.getCount() - 1;
				// Two zero offsets in a row on the wrapper's first or last page mean scrolling has
				// come to rest there, so the pager jumps without animation to the inner position
				// of the same real item.
				if (offset == 0.0f && previousOffset == 0.0f && (position == 0 || position == last)) {
					setCurrentItem(realPosition, false);
				}
				position = realPosition;
			}
			previousOffset = offset;
			if( null == userPageChangeListener){
				return;
			}
			// On the last real page, the offset is not passed through; with 4 real items, position
			// 3 at offset 0.7 is reported as page 0 with no offset, and at 0.3 as page 3 with no
			// offset.
			if (loopAdapter.getRealCount() - 1 != position) {
				userPageChangeListener.onPageScrolled(position, offset, offsetPixels);
			} else {
				if (offset > 0.5) {
					userPageChangeListener.onPageScrolled(0, 0, 0);
				} else {
					userPageChangeListener.onPageScrolled(position, 0, 0);
				}
			}
		}

		public void onPageScrollStateChanged(int state) {
			if (loopAdapter != null) {
				int position = LoopViewPager.super.getCurrentItem();
				position = loopAdapter.getRealPosition(position);
				// When scrolling stops, the pager is set again to the inner position of its real
				// item without animation.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					LoopViewPager.this.setCurrentItem(position, false);
				}
			}
			if (null == userPageChangeListener) {
				return;
			}
			userPageChangeListener.onPageScrollStateChanged(state);
		}
	};

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// The listener is only stored, not registered, so the internal listener stays attached and
		// the caller receives real positions.
		this.userPageChangeListener = listener;
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachInternalListener();
	}

	public LoopViewPager(Context context) {
		super(context);
		attachInternalListener();
	}

	private void attachInternalListener() {
		// Calls the superclass directly, because the override above would only store the listener.
		super.setOnPageChangeListener(internalPageListener);
	}
}
