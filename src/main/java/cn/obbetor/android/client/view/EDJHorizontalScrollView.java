/*
 * A HorizontalScrollView that passes each scroll-position change to one optional listener, after
 * the platform has handled the change. Setting a new listener replaces the old one, and null
 * detaches it.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class EDJHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = "EDJHorizontalScrollView";
	private ScrollChageListener mScrollChageListener;

	public EDJHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EDJHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChageListener != null) {
			mScrollChageListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setScrollLIstener(ScrollChageListener chageListener) {
		mScrollChageListener = chageListener;
	}

	/**
	 * Package-private, so only classes in this package can implement it. The arguments are the new
	 * and old horizontal and vertical scroll offsets.
	 */
	interface ScrollChageListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

}
