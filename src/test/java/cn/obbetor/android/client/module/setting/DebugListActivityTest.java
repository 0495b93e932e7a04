/*
 * Writes one log file, taps the upload row on DebugListActivity, and runs the EDJUploadService the
 * tap asked for with the recorded intent. It then waits until the test server has recorded the
 * upload and the local file is gone.
 */
package cn.obbetor.android.client.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.upyun.api.Uploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.component.service.EDJUploadService;
import stubserver.StubServer;

/** The debug list's "upload log": EDJUploadService sends the offline log files to the upload server and deletes them once sent. */
@RunWith(RobolectricTestRunner.class)
public class DebugListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        // The uploader's base URL is set through a static call to the test server's /upyun path,
        // and tearDown sets it back to null so later tests do not inherit it.
        Uploader.setBaseUrl("http://" + server.host() + "/upyun");
    }

    @After
    public void tearDown() {
        Uploader.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void uploadLogSendsTheOfflineLogs() {
        LogFiles.write(LogFiles.LOG_DIR, "trip.log", "order 1001 polled");
        File log = new File(LogFiles.LOG_DIR, "trip.log");
        DebugListActivity screen = Robolectric.buildActivity(DebugListActivity.class).setup().get();

        screen.findViewById(R.id.rl_upload_log).performClick();
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(EDJUploadService.ACTION_UPLOAD_OFFLINE_LOG, service.getAction());
        // Robolectric only records the start request, so the service is created and started here
        // with that intent.
        Robolectric.buildService(EDJUploadService.class, service).create().startCommand(0, 1);

        // The file arrives under clientlog/ with its own name; the wait also needs the local copy
        // gone, so deletion after the send is part of the check.
        AppFlow.await(() -> server.state.uploads.contains("clientlog/trip.log") && !log.exists());
        assertFalse(log.exists());
    }
}
