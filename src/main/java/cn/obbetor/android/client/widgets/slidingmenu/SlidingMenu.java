/*
 * A FrameLayout with up to three full-size children: the menu and the secondary menu at the bottom
 * and the content on top. Showing a menu makes only that menu visible and animates the content's
 * translationX over 250 ms, so the menu appears in the uncovered strip. The showing flags change
 * at once, before the animation ends.
 */
package cn.obbetor.android.client.widgets.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A menu lying behind the content; showing the menu slides the content aside (to the right, or to the left for the secondary menu). */
public class SlidingMenu extends FrameLayout {
    private static final long DURATION = 250;
    private View menu, secondaryMenu, content;
    private int behindOffset;
    private boolean menuShowing, secondaryShowing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindOffset = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setMenu(View v) {
        // Index 0 keeps the menu under every other child, because a FrameLayout draws later
        // children on top.
        menu = replace(menu, v, 0);
    }

    public void setSecondaryMenu(View v) {
        // Goes just above the menu, or at the bottom if there is no menu, so both menus stay under
        // the content.
        secondaryMenu = replace(secondaryMenu, v, menu == null ? 0 : 1);
    }

    public void setContent(View v) {
        // Added last so the content is drawn over the menus.
        content = replace(content, v, getChildCount());
        // While replace runs for the first content, the content field is still null, so replace
        // leaves the new view INVISIBLE; this line shows it.
        if (content != null) content.setVisibility(VISIBLE);
    }

    public View getContent() {
        return content;
    }

    /** The part of the content that stays visible while a menu is shown, in pixels. */
    public void setBehindOffset(int px) {
        behindOffset = px;
    }

    private View replace(View old, View v, int index) {
        if (old != null) removeView(old);
        if (v != null) {
            v.setVisibility(v == content || old == content && content != null ? VISIBLE : INVISIBLE);
            // Math.min keeps the index within the current child count after the old view has been
            // removed.
            addView(v, Math.min(index, getChildCount()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return v;
    }

    public boolean isMenuShowing() {
        return menuShowing || secondaryShowing;
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryShowing;
    }

    public void showMenu() {
        // Slides the content right by the width minus the offset. At 1080 px wide and 60 dp at
        // density 3, that is 1080 − 180 = 900 px, leaving 180 px of content in view.
        slide(menu, getWidth() - behindOffset);
        menuShowing = true;
        secondaryShowing = false;
    }

    public void showSecondaryMenu() {
        slide(secondaryMenu, -(getWidth() - behindOffset));
        secondaryShowing = true;
        menuShowing = false;
    }

    public void showContent() {
        slide(null, 0);
        menuShowing = secondaryShowing = false;
    }

    /**
     * This only ever opens the primary menu; when the secondary menu is showing, it returns to the
     * content.
     */
    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }

    private void slide(View shown, float x) {
        if (menu != null) menu.setVisibility(shown == menu ? VISIBLE : INVISIBLE);
        if (secondaryMenu != null) secondaryMenu.setVisibility(shown == secondaryMenu ? VISIBLE : INVISIBLE);
        if (content != null) content.animate().translationX(x).setDuration(DURATION).start();
    }
}
