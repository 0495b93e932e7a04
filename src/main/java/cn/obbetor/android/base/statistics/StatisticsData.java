/*
 * Holds one statistics event's context, id, label and parameters; StatisticsHelper's onEvent
 * overloads leave label or params null, so readers must allow for either.
 */
package cn.obbetor.android.base.statistics;

import android.content.Context;

import java.util.Map;

public class StatisticsData {
    private final Context context;
    private final String id;
    private final String label;
    private final Map<String, Object> params;

    public StatisticsData(Context context, String id, String label, Map<String, Object> params) {
        this.context = context;
        this.id = id;
        this.label = label;
        this.params = params;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
