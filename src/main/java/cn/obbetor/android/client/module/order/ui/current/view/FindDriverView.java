/*
 * Shows a searching-for-driver panel from a lazily inflated stub, with an animation, a tip line
 * and an elapsed-time counter. showSearching inflates the panel and restarts the animation;
 * startCountdown then schedules a per-key Timer that, once a second, posts the time elapsed since
 * a start timestamp to the UI thread. showNoDriver, hideView and release stop all countdown
 * timers, and release also drops the view references and the stub. showSearching has to run before
 * startCountdown and showNoDriver, since they touch views that exist only after inflation.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 寻找司机中的View
 */
class FindDriverView {
    private ViewStub stub;
    private View contentView;
    private FindDriverAnimView animView;
    private TextView timeText;
    private TextView tipText;
    private Timer timer;
    private TimerTask refreshTask;

    /**
     * Countdown timers by key; cancelCountdowns stops and clears all of them.
     */
    private HashMap<String, Timer> timers = new HashMap<>();
    /**
     * Key of the most recent countdown, whose timer is cancelled when the next one starts.
     */
    private String currentKey;
    private boolean inflated = false;

    FindDriverView(ViewStub stub) {
        this.stub = stub;
        timer = new Timer();
    }

    private void inflateContent() {
        if (inflated) {
            return;
        }
        if (stub != null) {
            contentView = stub.inflate();
            inflated = true;
        }

        if (contentView != null) {
            bindViews(contentView);
        }
    }

    /**
     * 显示搜索中
     */
    void showSearching() {
        inflateContent();
        contentView.setVisibility(View.VISIBLE);
        animView.restartAnim();
        timeText.setVisibility(View.VISIBLE);
        tipText.setText("正在为您联络司机...");
    }

    /**
     * 无司机应答结果
     */
    void showNoDriver() {
        contentView.setVisibility(View.VISIBLE);
        animView.cancelAnim();
        timeText.setVisibility(View.GONE);
        tipText.setText("附近暂无司机应答");
        // 取消掉计时器
        cancelCountdowns();
        // The shared timer is cancelled and dropped, and purge removes its cancelled tasks.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 绑定View
     */
    private void bindViews(View root) {
        animView = ((FindDriverAnimView) root.findViewById(R.id.view_find_driver_anim));
        timeText = ((TextView) root.findViewById(R.id.tv_time));
        tipText = ((TextView) root.findViewById(R.id.tv_tip));
    }

    public void release() {
        cancelCountdowns();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            refreshTask = null;
        }
        // Views are touched only when inflated; afterwards every reference is nulled, and the
        // timer task's null checks keep it from writing to a released view.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);

            timeText.setVisibility(View.GONE);
            animView.cancelAnim();
            animView = null;
            contentView = null;
            timeText = null;
            tipText = null;
            stub = null;
        }
    }

    /**
     * 隐藏相关View
     */
    void hideView() {
        cancelCountdowns();
        // Views are hidden only when currently visible, so repeated calls just cancel timers.
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            animView.cancelAnim();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    void startCountdown(long startTime, String key) {
        // Before the first countdown currentKey is null and the lookup finds nothing.
        Timer lastTimer = timers.get(currentKey);
        if (lastTimer != null) {
            lastTimer.cancel();
        }
        Timer currentTimer = new Timer();
        refreshTask = new ElapsedTimerTask(startTime);
        // The new timer is kept in the map so cancelCountdowns can stop it later.
        timers.put(key, currentTimer);
        // A zero delay shows the first value at once; after that it refreshes every 1000 ms.
        currentTimer.schedule(refreshTask, 0, 1000);
        currentKey = key;
        timeText.setVisibility(View.VISIBLE);
    }

    private void cancelCountdowns() {
        for (Timer t : timers.values()) {
            t.cancel();
        }
        timers.clear();
    }

    private class ElapsedTimerTask extends TimerTask {

        long startTime;

        public ElapsedTimerTask(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void run() {
            // The field is read once into a local because release may null it on the UI thread
            // while this runs on the timer thread.
            View view = contentView;
            if (view != null) {
                view.post(() -> {
                    // startTime is in seconds and scaled to milliseconds; e.g. a start of 1000 s
                    // with a clock of 1065000 ms gives 65000 ms, which
                    // TimeUtils.formatMinuteSecond formats.
                    long elapsedTime = System.currentTimeMillis() - startTime * 1000;
                    if (timeText != null) {
                        timeText.setText(TimeUtils.formatMinuteSecond(elapsedTime));
                    }
                });
            }
        }
    }
}
