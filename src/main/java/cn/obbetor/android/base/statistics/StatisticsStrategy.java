/*
 * Called with each dispatched event; runtime exceptions it throws are logged by StatisticsHelper.
 */
package cn.obbetor.android.base.statistics;

public interface StatisticsStrategy {
    void onEvent(StatisticsEvent event);
}
