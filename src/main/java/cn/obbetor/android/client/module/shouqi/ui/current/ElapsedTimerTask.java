/*
 * Timer-thread tick that hands a TimeUpdater to the top activity's UI thread, so the elapsed-time
 * label is only changed there.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import android.app.Activity;

import cn.obbetor.android.client.EDJApp;

import java.util.TimerTask;

class ElapsedTimerTask extends TimerTask {
    final SQFindDriverView view;
    final long             startTime;

    ElapsedTimerTask(SQFindDriverView view, long startTime) {
        this.view = view;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        Activity activity = EDJApp.getInstance().getTopActivity();
        // With no top activity, this tick is dropped and the next scheduled run tries again.
        if (activity != null) {
            activity.runOnUiThread(new TimeUpdater(this));
        }
    }
}
