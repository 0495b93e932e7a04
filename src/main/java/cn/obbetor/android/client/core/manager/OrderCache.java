/*
 * Singleton over the private SharedPreferences file "order_cache", storing one long per order
 * under "start_" plus the order id, so order "A1" uses key "start_A1" and a null id uses
 * "start_null".
 */
package cn.obbetor.android.client.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps, per order id, when the order's elapsed-time count started, across view and process restarts. */
public class OrderCache {

    private static OrderCache instance;
    private final SharedPreferences prefs;

    private OrderCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("order_cache", Context.MODE_PRIVATE);
    }

    public static synchronized OrderCache getInstance(Context context) {
        // Synchronized check ensures one instance; the context of every call after the first is
        // ignored.
        if (instance == null) {
            instance = new OrderCache(context);
        }
        return instance;
    }

    /** 0 when none is stored. */
    public long getStartTime(String orderId) {
        return prefs.getLong("start_" + orderId, 0);
    }

    public void putStartTime(String orderId, long time) {
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // getStartTime right after sees the new value.
        prefs.edit().putLong("start_" + orderId, time).apply();
    }

    public void removeStartTime(String orderId) {
        prefs.edit().remove("start_" + orderId).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
