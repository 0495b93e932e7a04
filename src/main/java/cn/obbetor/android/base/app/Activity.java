/*
 * Activities extending this report ID_ACTIVITY_RESUMED after the framework's resume and
 * ID_ACTIVITY_PAUSED before its pause, both with the activity as context.
 */
package cn.obbetor.android.base.app;

import cn.obbetor.android.base.statistics.StatisticsHelper;

/** Reports each resume and pause to the statistics strategies. */
public class Activity extends android.app.Activity {
    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.onEvent(this, StatisticsHelper.ID_ACTIVITY_RESUMED);
    }

    @Override
    protected void onPause() {
        StatisticsHelper.onEvent(this, StatisticsHelper.ID_ACTIVITY_PAUSED);
        super.onPause();
    }
}
