/*
 * The onEvent overloads build one StatisticsData, wrap it in a single StatisticsEvent and pass
 * that same object to each strategy in the order the strategies were added.
 */
package cn.obbetor.android.base.statistics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands every event to each registered strategy; with none registered, events are dropped. */
public class StatisticsHelper {
    public static final String ID_ACTIVITY_RESUMED = "id.activity.resumed";
    public static final String ID_ACTIVITY_PAUSED = "id.activity.paused";

    /**
     * Copy-on-write, so strategies can be added while another thread dispatches; a strategy added
     * twice receives each event twice.
     */
    private static final List<StatisticsStrategy> strategies = new CopyOnWriteArrayList<>();

    public static void addStrategy(StatisticsStrategy strategy) {
        strategies.add(strategy);
    }

    public static void onEvent(Context context, String id) {
        dispatch(new StatisticsData(context, id, null, null));
    }

    public static void onEvent(Context context, String id, String label) {
        dispatch(new StatisticsData(context, id, label, null));
    }

    @SuppressWarnings("unchecked")
    public static void onEvent(Context context, String id, Map<String, ?> params) {
        // Unchecked cast: the caller's map is passed on as it is.
        dispatch(new StatisticsData(context, id, null, (Map<String, Object>) params));
    }

    private static void dispatch(StatisticsData data) {
        StatisticsEvent event = new StatisticsEvent(data);
        for (StatisticsStrategy strategy : strategies) {
            try {
                strategy.onEvent(event);
            } catch (RuntimeException e) {
                Log.w("StatisticsHelper", "strategy failed on " + data.getId(), e);
            }
        }
    }
}
