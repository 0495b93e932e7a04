package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telvolia.agent.h5.WlbWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import stubserver.StubServer;

/** The agent's H5 screen opens the server's page in the agent web view (with its photo bridge), the title bar shows the page's title, back walks the page history. */
@RunWith(RobolectricTestRunner.class)
public class WlbWebViewActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensServerPageAndShowsItsTitle() throws Exception {
        String page = "http://" + server.host() + "/agent/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WlbWebViewActivity.class).putExtra("url", page);
        ActivityController<WlbWebViewActivity> controller = Robolectric.buildActivity(WlbWebViewActivity.class, intent).setup();
        WlbWebViewActivity screen = controller.get();

        WlbWebView view = screen.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        assertEquals(page, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("WlbAgent"));

        // The engine reads the page from the server and reports its title.
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        web.getWebChromeClient().onReceivedTitle(view, title);
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // With page history, back goes back in the page and the screen stays.
        web.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(!screen.isFinishing());
    }
}
