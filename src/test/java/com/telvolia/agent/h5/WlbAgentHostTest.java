/*
 * Runs the telvolia agent host against a StubServer: the app reaches its home screen, a
 * WlbConfiguration is built with demo ids and an upload address on the API host, and the agent
 * page opens in WlbWebViewActivity. The page's choosePhoto call is made by reflection on the
 * registered WlbAgent interface, and a generated JPEG comes back as the album's result.
 */
package com.telvolia.agent.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.AppStart;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.share.WlbWebViewActivity;
import stubserver.StubServer;

/** The README's telvolia example: the agent's page asks for a photo, the user picks one from the album, it is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class WlbAgentHostTest {
    @Test
    public void pagePhotoFromAlbumIsUploaded() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            Activity home = AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
            // the README's host example
            new WlbConfiguration.Builder().setPid("wlb-demo").setApikey("wlb-demo-key")
                    .setUploadUrl("http://" + UrlConfig.apiHost + "/wlb/upload").build();
            WlbWebViewActivity.start(home, "http://" + UrlConfig.apiHost + "/agent/index.html");

            Activity screen = AppFlow.next(home);
            WlbWebView web = screen.findViewById(R.id.webview);
            // The page is asked for on UrlConfig.apiHost but checked against server.host(), so
            // this holds only while both name the same host.
            assertEquals("http://" + server.host() + "/agent/index.html", shadowOf(web).getLastLoadedUrl());
            // the page's script calls WlbAgent.choosePhoto(); no script engine runs here
            Object bridge = shadowOf(web).getJavascriptInterface("WlbAgent");
            Method choosePhoto = bridge.getClass().getMethod("choosePhoto");
            // getMethod finds only public methods; setAccessible lets invoke reach choosePhoto
            // even when the bridge's class is not public.
            choosePhoto.setAccessible(true);
            choosePhoto.invoke(bridge);
            AppFlow.settle(300);
            assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "从相册选择"));
            AppFlow.grantRequested(screen);
            Intent album = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen))));

            AppFlow.await(() -> server.state.uploads.stream().anyMatch(u -> u.startsWith("wlb/wlb-demo/")));
        } finally {
            // Stopping in finally frees the server even when a step fails.
            server.stop();
        }
    }

    /**
     * Writes a 40×30 one-colour JPEG as photo.jpg in the cache directory, replacing any earlier
     * one, so the album result points at a real image file.
     */
    static File picture(Activity a) throws Exception {
        File f = new File(a.getCacheDir(), "photo.jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
