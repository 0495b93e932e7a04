package cn.obbetor.android.client.module.park.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import stubserver.State;

/**
 * Park by the driver's QR code, from the home's park tab: the scanner decodes a camera frame holding the code and the
 * driver page shows the park service's driver. While another park order runs the park service refuses, and the page
 * shows its message and stays; once that order is over, confirming creates the park order with that driver.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureParkTest extends ServerTest {
    @Test
    public void scannedDriverCodeCreatesParkOrder() throws Exception {
        // phone on vibrate: the scanner skips its beep player (closing its raw-resource descriptor needs --add-opens java.base/java.io on Java 17)
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        State.Order running = TestOrders.order(server, server.state.user("13800138005"), 130);
        running.kind = running.bookingType = "park";
        State.Driver driver = server.state.driver("BJ7788");

        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800138005");
        AppFlow.tapAfterPause((View) AppFlow.find(home.findViewById(R.id.view_tab), "停车").getParent());   // the tab holding the word
        AppFlow.settle(1500);
        AppFlow.drawFrame(home);
        View park = ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getParkView();
        assertTrue(((TextView) park.findViewById(R.id.tv_submit_order)).getText().length() > 0);
        AppFlow.tapAfterPause(park.findViewById(R.id.iv_scan));
        AppFlow.grantRequested(home);
        CaptureActivity scanner = (CaptureActivity) AppFlow.launch(AppFlow.nextOf(home, CaptureActivity.class));   // the home may open the running order first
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
        Activity info = AppFlow.launch(AppFlow.nextOf(scanner, DriverInfoActivity.class));
        assertTrue(scanner.isFinishing());
        AppFlow.await(() -> AppFlow.texts(info.getWindow().getDecorView()).contains(driver.name));
        assertTrue(AppFlow.texts(info.getWindow().getDecorView()).contains("工 号: BJ7788"));

        ShadowToast.reset();
        AppFlow.tapAfterPause(info.findViewById(R.id.tv_confirm_submit));
        AppFlow.await(() -> "您有进行中的代泊订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertEquals(1, server.state.orders.size());

        running.code = 290;   // that order is over
        AppFlow.tapAfterPause(info.findViewById(R.id.tv_confirm_submit));
        AppFlow.await(() -> server.state.orders.size() == 2);
        State.Order order = server.state.orders.values().stream().filter(o -> o != running).findFirst().get();
        assertEquals("park", order.kind);
        assertEquals("13800138005", order.phone);
        assertEquals("BJ7788", order.driver.id);
        AppFlow.await(info::isFinishing);
        assertEquals(order.id, AppFlow.nextOf(info, ParkOrderActivity.class).getStringExtra("orderId"));
    }
}
