/*
 * Runs OCRActivity twice on one text file named licence.jpg: first with OCRPresenter.ocrUrl on the
 * stub server's OCR path, then with it null. Because ocrUrl is static and shared, each case sets
 * it before open starts the screen.
 */
package com.velleria.zebra.trade.ui.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.ui.ocr.presenter.OCRPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.config.UrlConfig;
import stubserver.StubServer;

/** OCR's refusals: a file the OCR service can't read leaves upload disabled and no result; no OCR address set says so and lets the user try again. */
@RunWith(RobolectricTestRunner.class)
public class OcrRefusalTest {
    @Test
    public void unreadableFileAndMissingServiceAreRefused() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Plain text bytes instead of an image give the OCR service a file it cannot read.
                out.write("no picture".getBytes());
            }
            OCRPresenter.ocrUrl = "http://" + UrlConfig.apiHost + "/zebra/ocr";
            Activity ocr = open(file);
            View upload = ocr.findViewById(R.id.btnImgConfirmUpload);
            AppFlow.tap(upload);
            // Waits until upload is disabled and cancel hidden; the empty result and the empty
            // upload list then show nothing was recognised or stored.
            AppFlow.await(() -> !upload.isEnabled() && ocr.findViewById(R.id.btnCancel).getVisibility() != View.VISIBLE);
            assertEquals("", ((TextView) ocr.findViewById(R.id.tv_ocr_result)).getText().toString());
            assertTrue(server.state.uploads.isEmpty());

            // With no OCR address, the toast reports the service unavailable while upload stays
            // enabled and the screen stays open, so the user can retry.
            OCRPresenter.ocrUrl = null;
            Activity again = open(file);
            View upload2 = again.findViewById(R.id.btnImgConfirmUpload);
            AppFlow.tap(upload2);
            AppFlow.settle(200);
            assertEquals("识别服务不可用", ShadowToast.getTextOfLatestToast());
            assertTrue(upload2.isEnabled());
            assertFalse(again.isFinishing());
        } finally {
            server.stop();
        }
    }

    private static Activity open(File file) {
        // A bare Activity only hosts the start call; the screen AppFlow.next returns is the one
        // the test drives.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OCRActivity.startWithFile(host, file);
        Activity a = AppFlow.next(host);
        AppFlow.settle(200);
        return a;
    }
}
