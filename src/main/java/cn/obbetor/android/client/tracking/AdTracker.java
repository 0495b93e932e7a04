/*
 * Each track call logs the event, reports it to EventReporter, then passes it to AdPixelTracker,
 * which fires only if enabled. init hands the context and channel to AdPixelTracker.
 */
package cn.obbetor.android.client.tracking;

import android.content.Context;

import cn.obbetor.android.client.common.log.Logger;

/** Records ad shows and clicks: to the event log (EventReporter) and to the channel pixel (AdPixelTracker). */
public class AdTracker {

    private static final String TAG = "AdTracker";

    public static void init(Context context, String channel) {
        AdPixelTracker.init(context, channel);
    }

    public static void track(AdItem item, AdPosition position, ActionType action) {
        // A null item gives an empty id, and a null adId gives the text "null" from
        // String.valueOf.
        String id = item == null ? "" : (item.adId != null ? item.adId : String.valueOf(item.adId));
        Logger.d(TAG, "%s %s %s", position.getCode(), action, id);
        EventReporter.reportEventId(position.getCode(), action.getCode(), id);
        AdPixelTracker.fireIfEnabled(position.getCode(), action.getCode());
    }

    public static void track(AdTrackType type, AdTrackAction action, String id, String source, String extra) {
        Logger.d(TAG, "%s %s %s %s %s", type, action, id, source, extra);
        // The source becomes the content, and the extra text becomes the name.
        EventReporter.report(type.name(), action.name(), ReportParams.Builder.create().setEventId(id)
                .setContent(source).setName(extra).build());
        AdPixelTracker.fireIfEnabled(type.name(), action.name());
    }
}
