/*
 * Runs on the UI thread and writes the time since the task's start into the view's timeText as
 * minutes and seconds.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import cn.obbetor.android.client.util.TimeUtils;

class TimeUpdater implements Runnable {
    final ElapsedTimerTask elapsedTimerTask;

    TimeUpdater(ElapsedTimerTask elapsedTimerTask) {
        this.elapsedTimerTask = elapsedTimerTask;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long elapsed = now - elapsedTimerTask.startTime;
        // If the start time is now or in the future, the label keeps its previous text.
        if (elapsed > 0) {
            elapsedTimerTask.view.timeText.setText(TimeUtils.formatMinuteSecond(elapsed));
        }
    }
}
