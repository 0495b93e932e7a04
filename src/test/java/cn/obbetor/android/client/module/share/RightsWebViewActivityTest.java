package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config.AppGlobals;

/** An app link (the router's openUrl, as home does with the scheme url) opens the rights page from the server; closing it with its back button clears the dismiss flag home reads, leaving it another way sets it. */
@RunWith(RobolectricTestRunner.class)
public class RightsWebViewActivityTest extends ServerTest {
    @Test
    public void opensRightsPageAndTellsHomeHowItClosed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String page = "http://" + server.host() + "/rights/index.html";

        ActivityController<RightsWebViewActivity> rights = open(host, page);
        String url = shadowOf((WebView) rights.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith(page));
        rights.get().findViewById(R.id.btn_back).performClick();   // the page's own back closes it
        assertTrue(rights.get().isFinishing());
        rights.pause().stop().destroy();
        assertFalse(RightsWebViewActivity.sDismissed);

        ActivityController<RightsWebViewActivity> again = open(host, page);
        again.get().onBackPressed();                                // the system back
        again.pause().stop().destroy();
        assertTrue(RightsWebViewActivity.sDismissed);
    }

    private static ActivityController<RightsWebViewActivity> open(Activity host, String page) {
        AppGlobals.orderApi.openUrl(host, page);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RightsWebViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RightsWebViewActivity.class, next).setup();
    }
}
