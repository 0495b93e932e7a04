/*
 * Opens AboutActivity with the server set to offer a newer Android release, taps the check row,
 * and waits for the version label and the offer dialog. It then taps the icon to check that
 * exactly the tenth tap starts DebugListActivity.
 */
package cn.obbetor.android.client.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;

/** About: the check asks the server (c.version.get) and offers its newer release; ten quick taps on the icon open the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends ServerTest {
    @Test
    public void offersServersNewVersionAndOpensDebugAfterTenTaps() {
        // 9.9.0 is above the 1.0 the screen starts with, so the check has a newer release to
        // offer.
        server.state.androidLatest = "9.9.0";
        server.state.androidLatestDesc = "新增行程分享，修复已知问题";
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = screen.findViewById(R.id.about_version);
        assertEquals("1.0", version.getText().toString());

        AppFlow.tap(screen.findViewById(R.id.layout_checkversion));
        AppFlow.await(() -> "有新版本".contentEquals(version.getText()));
        Dialog offer = AppFlow.dialog();
        assertTrue(offer.isShowing());
        // The dialog's texts are gathered from its decor view; the release notes set on the server
        // must appear among them.
        assertTrue(AppFlow.texts(offer.getWindow().getDecorView()).toString(),
                AppFlow.texts(offer.getWindow().getDecorView()).contains("新增行程分享，修复已知问题"));

        // Nine taps are one short of ten, so no activity may start yet.
        for (int i = 0; i < 9; i++) {
            AppFlow.tap(screen.findViewById(R.id.about_icon));
        }
        // peek leaves the queue untouched; the tenth tap's intent is then taken with
        // getNextStartedActivity.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        AppFlow.tap(screen.findViewById(R.id.about_icon));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DebugListActivity.class.getName(), next.getComponent().getClassName());
        // Launching the started intent checks that the debug screen opens.
        AppFlow.launch(next);
    }
}
