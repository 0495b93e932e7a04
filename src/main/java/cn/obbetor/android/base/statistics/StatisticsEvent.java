/*
 * Wraps one StatisticsData as the object each strategy receives.
 */
package cn.obbetor.android.base.statistics;

public class StatisticsEvent {
    private final StatisticsData data;

    public StatisticsEvent(StatisticsData data) {
        this.data = data;
    }

    public StatisticsData getData() {
        return data;
    }
}
