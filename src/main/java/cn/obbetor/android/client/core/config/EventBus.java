package cn.obbetor.android.client.core.config;

import android.os.Handler;
import android.os.Looper;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: register/unregister/post relay @Event subscribers on AppGlobals.eventBus, and
 * every posted object is also kept as the latest value of its class, which get/request/register/subscribe
 * hand out (server config classes come from ConfigManager).
 */
public class EventBus {
    /** Handed to data callbacks; unregister() stops further calls to that callback. */
    public interface EventBusListener {
        void unregister();
    }

    /** The second argument of subscribe callbacks: null when a value arrived. */
    public static class ErrorInfo {
        public final String message;

        public ErrorInfo(String message) {
            this.message = message;
        }
    }

    private static final EventBus instance = new EventBus();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Class, Object> values = new HashMap<>();
    private final Map<Class, List<Entry>> entries = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public static void register(Object subscriber) {
        AppGlobals.eventBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        AppGlobals.eventBus.unregister(subscriber);
    }

    /** Delivers the event to @Event subscribers and to the data callbacks of its class. */
    public static void post(Object event) {
        if (event == null) return;
        AppGlobals.eventBus.post(event);
        instance.put(event);
    }

    /** The latest value of the class, or null. */
    public synchronized Object get(Class cls) {
        Object value = values.get(cls);
        if (value == null && cls.isAnnotationPresent(ConfigManager.ConfigKey.class)) {
            value = ConfigManager.getInstance().getCached(cls);
        }
        return value;
    }

    /** Stores the value as the latest of its class and calls that class's callbacks on the main thread. */
    public void put(final Object value) {
        final List<Entry> targets;
        synchronized (this) {
            values.put(value.getClass(), value);
            List<Entry> list = entries.get(value.getClass());
            if (list == null) return;
            targets = new ArrayList<>(list);
            for (Entry e : targets) {
                if (e.once) list.remove(e);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Entry e : targets) e.deliver(value);
            }
        });
    }

    /** Calls back once: now with the value if there is one, else when the server config or a post brings it. */
    public <T> void request(Class cls, final ResultCallback2<T, EventBusListener> callback) {
        Object value = get(cls);
        if (value != null) {
            callback.onResult((T) value, null);
        } else if (cls.isAnnotationPresent(ConfigManager.ConfigKey.class)) {
            ConfigManager.getInstance().load(cls, new ResultCallback2<T, ConfigManager.LoadResult>() {
                @Override
                public void onResult(T data, ConfigManager.LoadResult result) {
                    callback.onResult(data, null);
                }
            });
        } else {
            synchronized (this) {
                value = get(cls);
                if (value == null) {
                    add(cls, new Entry(callback, true, false));
                    return;
                }
            }
            callback.onResult((T) value, null);
        }
    }

    /** Calls back with each value posted for the class from now on, and with the current one if any. */
    public <T> void register(Class cls, ResultCallback2<T, EventBusListener> callback) {
        listen(cls, new Entry(callback, false, false));
    }

    /** Like register, with an ErrorInfo (null on success) as the second argument. */
    public <T> void subscribe(Class cls, ResultCallback2<T, ErrorInfo> callback) {
        listen(cls, new Entry(callback, false, true));
    }

    private void listen(Class cls, Entry entry) {
        add(cls, entry);
        Object value = get(cls);
        if (value != null) entry.deliver(value);
    }

    private synchronized void add(Class cls, Entry entry) {
        List<Entry> list = entries.get(cls);
        if (list == null) entries.put(cls, list = new ArrayList<>());
        entry.cls = cls;
        list.add(entry);
    }

    private class Entry implements EventBusListener {
        final ResultCallback2 callback;
        final boolean once, withError;
        Class cls;
        volatile boolean active = true;

        Entry(ResultCallback2 callback, boolean once, boolean withError) {
            this.callback = callback;
            this.once = once;
            this.withError = withError;
        }

        void deliver(Object value) {
            if (active) callback.onResult(value, withError ? null : this);
        }

        @Override
        public void unregister() {
            active = false;
            synchronized (EventBus.this) {
                List<Entry> list = entries.get(cls);
                if (list != null) list.remove(this);
            }
        }
    }
}
