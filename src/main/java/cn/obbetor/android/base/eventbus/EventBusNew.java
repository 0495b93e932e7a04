/*
 * Each bus keeps one list with an entry per annotated method of each registered object. register
 * builds the entries by scanning the class chain, and post matches each entry's parameter type
 * against the event and schedules the call. unregister clears an entry's active flag before
 * removing it, and deliver checks that flag. Background calls share one cached thread pool across
 * all bus instances.
 */
package cn.obbetor.android.base.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers each posted event to the @Event methods of registered subscribers whose parameter type
 * accepts it, on the thread that the annotation names. Unregistering stops delivery, also of
 * events already queued for that subscriber.
 */
public class EventBusNew {
    private static final String TAG = "EventBusNew";
    private static final ExecutorService background = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so post and unregister iterate a snapshot while other threads add or remove
     * entries, and removing inside the loop is allowed.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        // Registration is by identity and happens once; registering the same object again adds
        // nothing.
        if (subscriber == null || isRegistered(subscriber)) return;
        // The scan climbs superclasses but stops at the first java, javax, android or androidx
        // class, so methods from that class upward are not considered.
        for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null || method.getParameterTypes().length != 1 || overridden(subscriber, method)) {
                    continue;
                }
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, event.runOn()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                // The flag is cleared before removal, so deliveries already queued on the main
                // handler or executor return without calling the method.
                s.active = false;
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        if (event == null) return;
        for (final Subscription s : subscriptions) {
            // Matching uses isInstance, so a method taking BaseEvent receives every BaseEvent
            // subclass; a primitive parameter type never matches.
            if (!s.method.getParameterTypes()[0].isInstance(event)) continue;
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    s.deliver(event);
                }
            };
            if (s.threadType == ThreadType.BACKGROUND) {
                background.execute(delivery);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                delivery.run();
            } else {
                mainHandler.post(delivery);
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) return true;
        }
        return false;
    }

    /** A superclass method whose override is itself annotated is left to the override, so it is delivered once. */
    private static boolean overridden(Object subscriber, Method method) {
        // Checks the classes from the subscriber's own class up to, but not including, the
        // declaring class. Example: B extends A and both declare @Event onX(Foo); A.onX is skipped
        // because B.onX is annotated. If B's override lacks @Event, A.onX stays registered, and
        // Method.invoke still runs B's body.
        if (method.getDeclaringClass() == subscriber.getClass()) return false;
        for (Class<?> c = subscriber.getClass(); c != method.getDeclaringClass(); c = c.getSuperclass()) {
            try {
                if (c.getDeclaredMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(Event.class)) {
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        return false;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final ThreadType threadType;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, ThreadType threadType) {
            this.subscriber = subscriber;
            this.method = method;
            this.threadType = threadType;
        }

        void deliver(Object event) {
            if (!active) return;
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                // A subscriber's exception is logged, not rethrown, so one failing method does not
                // stop delivery to the rest.
                Log.e(TAG, "subscriber " + method + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "cannot call " + method, e);
            }
        }
    }
}
