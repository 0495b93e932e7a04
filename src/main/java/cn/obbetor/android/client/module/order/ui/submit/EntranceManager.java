/*
 * Holds two shared Entrance instances, short and long distance; each opens its activity class with
 * an explicit Intent from the activity the caller passes in. The private constructor keeps the
 * class static-only, and only this package can create entrances.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Intent;

/** The order entrances of the "more" menu, each opening its order screen. */
public final class EntranceManager {

    /** One order entrance. */
    public static final class Entrance {
        private final Class<? extends Activity> screen;

        Entrance(Class<? extends Activity> screen) {
            this.screen = screen;
        }

        public void startActivity(Activity from) {
            // Starts the screen in the caller's own task, with no extras.
            from.startActivity(new Intent(from, screen));
        }
    }

    private static final Entrance SHORT_DISTANCE = new Entrance(ShortDistanceActivity.class);
    private static final Entrance LONG_DISTANCE = new Entrance(LongDistanceActivity.class);

    private EntranceManager() {
    }

    public static Entrance getShortDistanceEntrance() {
        return SHORT_DISTANCE;
    }

    public static Entrance getLongDistanceEntrance() {
        return LONG_DISTANCE;
    }
}
