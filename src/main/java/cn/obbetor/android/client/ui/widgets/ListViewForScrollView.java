package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView as tall as all its rows, for use inside a ScrollView or a dialog that sizes to content. */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
