/*
 * A GridView that is measured with an effectively unbounded height, so it reports the full height
 * of all its rows instead of scrolling inside a ScrollView.
 */
package cn.obbetor.android.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewForScrollView(Context context) {
		super(context);
	}

	public GridViewForScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 高度不受限制，以便在ScrollView中完整显示所有条目
		int targetWidth = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		// The spec named targetWidth is passed as the height spec; Integer.MAX_VALUE >> 2 is the
		// largest size that fits beside the two mode bits of a measure spec.
		super.onMeasure(widthMeasureSpec, targetWidth);

	}
}
