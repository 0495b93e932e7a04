/*
 * Two tests of the zebra host. The first sets OCRPresenter.ocrUrl, links completed uploads to
 * OCRActivity through the EventBus, feeds ChooseActivity an album picture, checks the recognised
 * plate and the upload, then opens the library's web page. The second keeps the posted file in an
 * array, recreates the chooser between starting the camera and receiving its result, and checks
 * that a non-empty file is still posted.
 */
package com.velleria.zebra.trade.ui.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.common.event.EventBus;
import com.velleria.zebra.trade.ui.ocr.presenter.OCRPresenter;
import com.velleria.zebra.trade.ui.webview.MainWebViewActivity;
import com.velleria.zebra.trade.ui.webview.WebFileUpload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.AppStart;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import stubserver.StubServer;

/** The README's zebra example: a picture chosen from the album goes to OCR, which shows the OCR service's answer; the library's page opens.
 *  A photo taken while the system recreated the chooser still comes back. */
@RunWith(RobolectricTestRunner.class)
public class ZebraHostTest {
    @Test
    public void chosenPictureIsRecognisedAndPageOpens() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            Activity home = AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
            // the README's host example
            OCRPresenter.ocrUrl = "http://" + UrlConfig.apiHost + "/zebra/ocr";
            // The listener starts an OCRActivity from home for each completed file, which is why
            // the OCR screen below is taken from home rather than from the chooser.
            EventBus.getInstance().register(WebFileUpload.EVENT_FILE_UPLOAD_COMPLETE,
                    (event, data) -> OCRActivity.startWithFile(home, ((WebFileUpload.UploadResult) data).file));
            ChooseActivity.start(home, "SQ-4711", "driving_license");

            Activity choose = AppFlow.next(home);
            assertTrue(AppFlow.click(choose.getWindow().getDecorView(), "从相册选择"));
            Intent album = shadowOf(choose).getNextStartedActivity();
            shadowOf(choose).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(choose, "licence.jpg"))));

            Activity ocr = AppFlow.next(home);
            AppFlow.tap(ocr.findViewById(R.id.btnImgConfirmUpload));
            TextView result = ocr.findViewById(R.id.tv_ocr_result);
            AppFlow.await(() -> result.getText().length() > 0);
            // Only the result's first line is checked: 京, one capital letter, then five characters
            // from 0-9 or A-F; for example 京A1B2C3 matches.
            String plate = result.getText().toString().split("\n")[0];
            assertTrue(result.getText().toString(), plate.matches("京[A-Z][0-9A-F]{5}"));
            // A stored upload under ocr/zebra_ shows the picture reached the server, not just the
            // text view.
            assertTrue(server.state.uploads.toString(), server.state.uploads.stream().anyMatch(u -> u.startsWith("ocr/zebra_")));

            String page = "http://" + UrlConfig.apiHost + "/zebra/index.html";
            MainWebViewActivity.start(home, page, 0);
            Activity web = AppFlow.next(home);
            AppFlow.settle(300);
            assertEquals(page, shadowOf(find(web.getWindow().getDecorView())).getLastLoadedUrl());
            assertTrue(AppFlow.texts(web.getWindow().getDecorView()).contains("刷新"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void photoTakenWhileTheChooserWasRecreatedComesBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the posted file, since a lambda captures only
        // effectively final locals.
        File[] posted = new File[1];
        EventBus.Listener listener = (event, data) -> posted[0] = ((WebFileUpload.UploadResult) data).file;
        EventBus.getInstance().register(WebFileUpload.EVENT_FILE_UPLOAD_COMPLETE, listener);
        try {
            ChooseActivity.start(host, "SQ-4712", "driving_license");
            ActivityController<ChooseActivity> choose = Robolectric.buildActivity(ChooseActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            assertTrue(AppFlow.click(choose.get().getWindow().getDecorView(), "拍照"));
            Intent camera = shadowOf(choose.get()).getNextStartedActivity();
            // recreate destroys and rebuilds the chooser, so the camera result below reaches a new
            // instance that must still know where the photo was written.
            choose.recreate();   // the system destroyed the chooser while the camera was open
            // EXTRA_OUTPUT of the intent sent before recreation gives the path the rebuilt chooser
            // has to read back.
            File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertTrue(picture(choose.get(), "shot.jpg").renameTo(shot));   // the camera app writes its photo
            shadowOf(choose.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
            AppFlow.await(() -> posted[0] != null);
            assertTrue(posted[0].length() > 0);
        } finally {
            // Unregistering in finally keeps this listener from catching files that later tests
            // post on the shared EventBus.
            EventBus.getInstance().unregister(WebFileUpload.EVENT_FILE_UPLOAD_COMPLETE, listener);
        }
    }

    /**
     * Writes a 40×30 one-colour JPEG under the given name in the activity's cache directory,
     * replacing any file of that name.
     */
    static File picture(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Depth-first: returns the view itself if it is a WebView, otherwise the first WebView found
     * among its children in order, or null when there is none.
     */
    static WebView find(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
