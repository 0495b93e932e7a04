/*
 * Two Robolectric tests on a plain Activity. One checks that DebugView.log text reaches an
 * attached DebugView while debugging is on, and stops reaching it once the view is removed. The
 * other checks that DriverCountSelector fills its number row from setDriverCount and shows a
 * selected number after the main looper has run.
 */
package cn.obbetor.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.submit.DriverCountSelector;
import cn.obbetor.android.client.ui.view.DebugView;

/** The event bus and the view mapping, as the app's own views use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLibraryTest {
    @Test
    public void eventBusDeliversToAttachedViewsUntilTheyDetach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DebugView debugView = new DebugView(activity);
        root.addView(debugView);
        TextView info = debugView.findViewById(R.id.tv_info);

        // Debugging is switched on through a static setter before the first log call.
        DebugView.setDebugEnabled(true);
        DebugView.log("first");
        // The text is checked only after the main looper has been idled, which runs anything
        // queued on it; the logged line is expected to end in a newline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first\n", info.getText().toString());

        // Once the view is removed, a second log must leave the text unchanged.
        root.removeView(debugView);
        DebugView.log("second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first\n", info.getText().toString());
    }

    @Test
    public void viewMappingInflatesTheLayoutAndFillsTheFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with null attributes; rg_numbers is found inside it, so the selector must
        // inflate its own layout.
        DriverCountSelector selector = new DriverCountSelector(activity, null);
        activity.setContentView(selector);
        selector.setDriverCount(3);
        ViewGroup numbers = selector.findViewById(R.id.rg_numbers);
        // three numbers and the two dividers between them, added through the mapped field
        assertEquals(5, numbers.getChildCount());
        // The selected label is read only after idling, so a posted task may set it; the first
        // number, "1", is expected to be selected and visible.
        shadowOf(Looper.getMainLooper()).idle();
        TextView selected = selector.findViewById(R.id.tv_selected_number);
        assertEquals("1", selected.getText().toString());
        assertTrue(selected.isShown());
    }
}
