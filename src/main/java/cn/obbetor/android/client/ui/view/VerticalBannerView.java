/*
 * Keeps two adapter views and swaps their roles on each flip. The next view is bound to the
 * following item and slides up from below while the current one slides out the top; then the two
 * references swap, so the outgoing view is reused next time. setAdapter must come before
 * startLoop, which posts the flip runnable repeatedly until stopLoop is called or the view leaves
 * its window.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Shows the items of a BannerAdapter one at a time, scrolling the next one up from below at an interval. */
public class VerticalBannerView extends FrameLayout {

    /**
     * Length of each slide in milliseconds.
     */
    private static final long ANIM_MS = 400;

    private BannerAdapter adapter;
    private boolean single;
    private long intervalMs = 3000;
    private View currentView;
    private View nextView;
    /**
     * Index of the item shown in currentView; it wraps modulo the adapter count.
     */
    private int position;
    /**
     * Checked by flip after each run, so stopLoop also ends a flip that is already running.
     */
    private boolean looping;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            showNext();
            // Reposts itself only while looping, giving one flip per interval.
            if (looping) postDelayed(this, intervalMs);
        }
    };

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Installs the adapter; a single banner shows only its first item and never scrolls. */
    @SuppressWarnings("unchecked")
    public void setAdapter(BannerAdapter adapter, boolean single, long intervalMs) {
        this.adapter = adapter;
        this.single = single;
        // A non-positive interval keeps the previous value (3000ms at first).
        if (intervalMs > 0) this.intervalMs = intervalMs;
        // Clearing the views and the position lets setAdapter be called again with new data.
        removeAllViews();
        position = 0;
        currentView = null;
        nextView = null;
        if (adapter == null || adapter.getCount() == 0) return;
        currentView = adapter.getView(this);
        addView(currentView);
        adapter.bindView(currentView, adapter.getItem(0));
        // Only a scrolling banner with two or more items gets the second view; without it,
        // showNext returns at once.
        if (!single && adapter.getCount() > 1) {
            nextView = adapter.getView(this);
            nextView.setVisibility(INVISIBLE);
            addView(nextView);
        }
    }

    @SuppressWarnings("unchecked")
    private void showNext() {
        if (nextView == null) return;
        // With 3 items, for example, the position runs 0, 1, 2, 0.
        position = (position + 1) % adapter.getCount();
        adapter.bindView(nextView, adapter.getItem(position));
        // The height at flip time sets the slide distance: the incoming view starts one full
        // height below, and the outgoing one ends one full height above.
        int h = getHeight();
        final View out = currentView;
        nextView.setTranslationY(h);
        nextView.setVisibility(VISIBLE);
        nextView.animate().translationY(0).setDuration(ANIM_MS).start();
        out.animate().translationY(-h).setDuration(ANIM_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // After its slide, the old view is hidden and moved back to 0, ready to come in
                // again next time.
                out.setVisibility(INVISIBLE);
                out.setTranslationY(0);
            }
        }).start();
        // Swaps the references so the outgoing view becomes the reusable next view.
        currentView = nextView;
        nextView = out;
    }

    public void startLoop() {
        // Clears any pending flip so repeated starts never queue two loops.
        stopLoop();
        // Nothing scrolls for a single banner or for fewer than two items.
        if (adapter == null || single || adapter.getCount() < 2) return;
        looping = true;
        postDelayed(flip, intervalMs);
    }

    public void stopLoop() {
        looping = false;
        removeCallbacks(flip);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting before detaching, so no flips run once the view is off the window.
        stopLoop();
        super.onDetachedFromWindow();
    }
}
