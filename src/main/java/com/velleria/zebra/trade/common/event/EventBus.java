/*
 * Keeps listeners per event name in one process-wide instance. register, unregister and the
 * snapshot taken in post share this object's lock, while delivery runs later on the main looper,
 * outside the lock.
 */
package com.velleria.zebra.trade.common.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Named events within the library: post hands the data to every listener of that name on the main thread.
public class EventBus {
    public interface Listener {
        void onEvent(String event, Object data);
    }

    private static final EventBus instance = new EventBus();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Listener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list == null) listeners.put(event, list = new ArrayList<>());
        // A listener registered twice for the same name is stored once, so it is called once per
        // post.
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void unregister(String event, Listener listener) {
        List<Listener> list = listeners.get(event);
        if (list != null) list.remove(listener);
    }

    public void post(final String event, final Object data) {
        final List<Listener> targets;
        synchronized (this) {
            List<Listener> list = listeners.get(event);
            // The copy made under the lock fixes who receives this post. Listeners added or
            // removed afterwards don't change it, and a listener may unregister during delivery
            // without disturbing the loop.
            targets = list == null ? new ArrayList<Listener>() : new ArrayList<>(list);
        }
        // Delivery is always queued, even when post is called on the main thread, so listeners run
        // after post has returned.
        handler.post(() -> {
            for (Listener l : targets) l.onEvent(event, data);
        });
    }
}
