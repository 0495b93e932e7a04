/*
 * A vertical LinearLayout that forwards each size change the framework reports, with the new and
 * old width and height, to one optional listener. Setting the listener to null stops the reports.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Vertical layout that reports its size changes (e.g. when the keyboard opens) to a listener. */
public class SizeChangedLayout extends LinearLayout {

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private SizeChangedListener listener;

    public SizeChangedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSizeChangedListener(SizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent's handling runs before the listener is told; on the first layout the old
        // width and height are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) listener.onSizeChanged(w, h, oldw, oldh);
    }
}
