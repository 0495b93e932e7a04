/*
 * Posts a repeating tick on the main looper: the first after delay, then one every period. Each
 * tick moves the indicator view's pager forward one page, wrapping to the first, but skips the
 * move when looping is off, the pager has fewer than two pages, or less than one period has passed
 * since the indicator view's last interaction time. start begins the ticks and stop removes them.
 */
package cn.obbetor.android.client.ui.widgets;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/** Turns the pages of an ImageLoopIndicatorView at a fixed period, pausing while the user has just touched it. */
public class ImageLoopController {

    private final ImageLoopIndicatorView indicatorView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loopEnabled;
    private long delay = 5000;
    private long period = 5000;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            // Reposts even when advance skips the move, so ticking goes on until stop.
            handler.postDelayed(this, period);
        }
    };

    public ImageLoopController(ImageLoopIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setLoopEnabled(boolean enabled) {
        this.loopEnabled = enabled;
    }

    public void setPeriod(long delay, long period) {
        this.delay = delay;
        this.period = period;
    }

    public void start() {
        // Clears any pending tick so repeated start calls keep a single loop.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void advance() {
        ViewPager pager = indicatorView.getViewPager();
        if (!loopEnabled || pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        // For example, with a 5000ms period and a touch 3000ms ago the tick skips; the next tick,
        // 8000ms after the touch, advances.
        if (count < 2 || System.currentTimeMillis() - indicatorView.getLastInteractionTime() < period) return;
        // Wraps from the last page to the first with animation; for example, with 4 pages, 3 goes
        // to 0.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
    }
}
