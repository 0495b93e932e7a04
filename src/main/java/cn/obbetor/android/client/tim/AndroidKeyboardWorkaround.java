/*
 * Shrinks the activity's content view to the window's visible area when the soft keyboard covers
 * much of the screen, and restores full height when it closes. assistActivity attaches a global
 * layout listener to the first child of the content frame. On each layout pass the visible height
 * is recomputed, and only when it differs from the stored value (0 at first) is the child's height
 * set and a new layout requested.
 */
package cn.obbetor.android.client.tim;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决键盘遮挡问题：根据可见区域调整内容视图高度
 */

public class AndroidKeyboardWorkaround {
    private View contentView;
    private int visibleHeight;
    private FrameLayout.LayoutParams contentParams;

    public static void assistActivity(Activity activity) {
        new AndroidKeyboardWorkaround(activity);
    }

    private AndroidKeyboardWorkaround(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustContentHeight(activity);
            }
        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * On KitKat and later the frame's top offset is added back, so the height counts from the
     * window top; a frame from 60 to 1200 gives 1200 there and 1140 on older releases.
     */
    private int computeVisibleHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;

        Rect rectreal = new Rect();
        contentView.getWindowVisibleDisplayFrame(rectreal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return rectreal.bottom - rectreal.top + top;
        } else {
            return rectreal.bottom - rectreal.top;
        }
    }

    private void adjustContentHeight(Activity activity) {
        int visibleHeight = computeVisibleHeight(activity);

        if (visibleHeight != this.visibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int contentHeightDifference = rootViewHeight - visibleHeight;

            // A gap over a quarter of the root height counts as the keyboard. With a root of 2000
            // px and a visible height of 1200, the gap is 800, which exceeds 500, so the height
            // becomes 1200. A visible height of 1900 leaves a gap of 100, so the full 2000 is
            // kept.
            if (contentHeightDifference > (rootViewHeight / 4)) {
                contentParams.height = rootViewHeight - contentHeightDifference;
            } else {
                contentParams.height = rootViewHeight;
            }

            contentView.requestLayout();
            this.visibleHeight = visibleHeight;
        }
    }

}
