/*
 * Keeps a static stack of page tags for the tab home. When a LocalActivityManager is attached,
 * switchTab starts or raises the tagged activity inside it and shows that activity's window as the
 * flipper's only child. goBack destroys the top page and shows the one below it. With no manager,
 * switchTab starts the intent as a new task from the application. reset clears the hosted
 * activities, the flipper and the stack together.
 */
package cn.obbetor.android.client.navigation;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.obbetor.android.client.EDJApp;

import java.util.LinkedList;

/** Page stack of the older tab home: pages run inside the attached flipper, or as plain activities when none is attached. */
public class TabManager {
    private static LocalActivityManager manager;
    private static ViewFlipper flipper;
    private static final LinkedList<String> pages = new LinkedList<String>();

    public static void attach(Activity host, LocalActivityManager activityManager, ViewFlipper pageFlipper) {
        manager = activityManager;
        flipper = pageFlipper;
    }

    public static void reset() {
        if (manager != null) {
            manager.removeAllActivities();
            flipper.removeAllViews();
        }
        pages.clear();
    }

    public static void switchTab(String tag, Intent intent) {
        if (manager == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EDJApp.getInstance().startActivity(intent);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Removing the tag before adding it moves an open page to the top, so each tag appears at
        // most once in the stack.
        pages.remove(tag);
        pages.add(tag);
        show(manager.startActivity(tag, intent).getDecorView());
    }

    public static boolean isAtRoot() {
        return pages.size() <= 1;
    }

    public static void goBack() {
        // Does nothing with one page or none, so the root page is not destroyed here.
        if (pages.size() <= 1) return;
        manager.destroyActivity(pages.removeLast(), true);
        Activity previous = manager.getActivity(pages.getLast());
        if (previous != null) show(previous.getWindow().getDecorView());
    }

    private static void show(View page) {
        // A view can have only one parent, so the decor view is detached from any earlier parent
        // before the flipper adds it.
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        flipper.removeAllViews();
        flipper.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
