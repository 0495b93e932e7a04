/*
 * On each frame, sets the layout height between the two values by the interpolated time and asks
 * for a new layout.
 */
package cn.obbetor.android.client.ui.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Grows or shrinks a view's height from one value to another; the view is shown when it starts. */
public class ExpandAnimation extends Animation {

    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public ExpandAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        // Set before the animation runs, so the view first appears at fromHeight rather than its
        // old height.
        view.getLayoutParams().height = fromHeight;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // For example, going from 0 to 200 at time 0.25 gives 50.
        lp.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
