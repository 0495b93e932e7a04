package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Alipay mini program's return with a failing errCode: the user is told the payment failed and the callback screen closes. */
@RunWith(RobolectricTestRunner.class)
public class AlipayMiniProgramCallbackActivityTest {
    @Test
    public void failedReturnSaysSo() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/callback?errCode=6001&errStr=cancel"));
        AlipayMiniProgramCallbackActivity screen = Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class, intent).setup().get();
        assertEquals("支付宝支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
