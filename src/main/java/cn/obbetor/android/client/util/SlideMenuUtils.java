/*
 * Tracks whether a slide menu is closed and tells registered listeners when it opens or closes.
 * Callers report changes through onOpened and onClosed, which set the flag first and then notify
 * each listener in registration order.
 */
package cn.obbetor.android.client.util;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuUtils {

    /**
     * Starts true, so the menu counts as closed until onOpened is first called.
     */
    private static boolean isClosed = true;

    public static boolean isClosed() {
        return isClosed;
    }

    private static List<SlideMenuListener> listeners = new ArrayList<SlideMenuListener>();

    /**
     * A listener that is already registered, judged by equals, is skipped, so it gets only one
     * callback per event.
     */
    public static void addListener(SlideMenuListener listener){
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public static void removeListener(SlideMenuListener listener){
        if (listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    public static void onClosed(){
        isClosed = true;
        for (SlideMenuListener listener : listeners){
            listener.onSlideMenuClosed();
        }
    }

    public static void onOpened(){
        isClosed = false;
        for (SlideMenuListener listener : listeners){
            listener.onSlideMenuOpened();
        }
    }

    public interface SlideMenuListener {
        public void onSlideMenuClosed();
        public void onSlideMenuOpened();
    }
}
