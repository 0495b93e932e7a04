package cn.obbetor.android.client.module.park.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;
import stubserver.StubServer;

/** Park by the driver's QR code: the scanner decodes a camera frame holding the code, the driver page shows the park service's driver, and confirming creates the park order with that driver. */
@RunWith(RobolectricTestRunner.class)
public class CaptureParkTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        // phone on vibrate: the scanner skips its beep player (closing its raw-resource descriptor needs --add-opens java.base/java.io on Java 17)
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scannedDriverCodeCreatesParkOrder() throws Exception {
        TestOrders.login(server, "13800138005");
        State.Driver driver = server.state.driver("BJ7788");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) scanner.findViewById(R.id.scanner_view);
        scanner.surfaceCreated(surface.getHolder());
        Camera camera = scanner.getCameraManager().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the camera's frame: landscape luminance of a portrait picture with the code in its middle
        int portraitW = size.height, portraitH = size.width, qr = Math.min(portraitW, portraitH) * 2 / 5;
        BitMatrix code = new QRCodeWriter().encode("http://park.example/driver?BJ7788", BarcodeFormat.QR_CODE, qr, qr);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int px = portraitW - 1 - y - (portraitW - qr) / 2, py = x - (portraitH - qr) / 2;
                boolean dark = px >= 0 && py >= 0 && px < qr && py < qr && code.get(px, py);
                frame[x + y * size.width] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Activity info = AppFlow.next(scanner);
        assertTrue(info instanceof DriverInfoActivity);
        assertTrue(scanner.isFinishing());
        AppFlow.await(() -> AppFlow.texts(info.getWindow().getDecorView()).contains(driver.name));
        assertTrue(AppFlow.texts(info.getWindow().getDecorView()).contains("工 号: BJ7788"));
        assertTrue(AppFlow.tap(info.findViewById(R.id.tv_confirm_submit)));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals("park", order.kind);
        assertEquals("13800138005", order.phone);
        assertEquals("BJ7788", order.driver.id);
        AppFlow.await(info::isFinishing);
    }
}
