/*
 * A ViewPager that sizes its height to its first child when the parent leaves the height open
 * (UNSPECIFIED or AT_MOST); with an EXACTLY height or no children it measures normally.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

//高度按第一个子页面的内容测量
public class WrapContentViewPager extends ViewPager {

	public WrapContentViewPager(Context context) {
		super(context);
	}

	public WrapContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View view = getChildAt(0);
		if (view != null) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			
			if(mode == MeasureSpec.UNSPECIFIED||mode == MeasureSpec.AT_MOST){
				// The first pass measures the pager and its pages with the incoming specs before
				// the first child is measured again.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Measuring the child with an unbounded height gives its full content height.
				view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = view.getMeasuredHeight();
				// That height, floored at 0, becomes an exact spec for the final measure below.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(h > 0 ? h : 0, MeasureSpec.EXACTLY);
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
