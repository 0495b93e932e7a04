/*
 * Writes each event name, with its properties when given, to the debug log and then reports it to
 * TalkingData against the application context; the property variant sends an empty label.
 */
package cn.obbetor.android.client.analytics.tracker;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/** Counts named user events (with optional properties) through TalkingData. */
public class EventTracker {

    public static void track(String event) {
        Logger.d("EventTracker", event);
        TCAgent.onEvent(EDJApp.getInstance(), event);
    }

    public static void track(String event, Map<String, ?> params) {
        Logger.d("EventTracker", "%s %s", event, params);
        TCAgent.onEvent(EDJApp.getInstance(), event, "", params);
    }
}
