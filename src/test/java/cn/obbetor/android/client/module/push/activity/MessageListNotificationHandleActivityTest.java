/*
 * Follows a type 8 push from delivery to the loaded page. The payload goes to the push SDK entry
 * point, and the content intent of the one posted notification is read back. The trampoline that
 * intent targets is then launched, and the web screen it forwards to is launched in turn. Each
 * step gets its intent from the step before, so the steps only work in this order.
 */
package cn.obbetor.android.client.module.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.push.ui.MessageListNotificationHandleActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

/** An activity (web page) push: the notification's tap goes through the message trampoline to the web screen, which loads the pushed page. */
@RunWith(RobolectricTestRunner.class)
public class MessageListNotificationHandleActivityTest extends ServerTest {
    @Test
    public void activityPushOpensItsWebPage() {
        TestOrders.login(server, "13800000313");
        Context app = RuntimeEnvironment.getApplication();
        // The page sits on the test server's host, so the address the WebView loads can later be
        // matched against it by prefix.
        String url = "http://" + server.host() + "/h5/spring.html";

        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"8\",\"content\":\"春季活动开始了\",\"url\":\"" + url + "\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        // getSavedIntent unwraps the PendingIntent the notification would fire on a tap.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageListNotificationHandleActivity.class.getName(), tapped.getComponent().getClassName());
        Activity trampoline = AppFlow.launch(tapped);
        Intent opened = AppFlow.nextOf(trampoline, EDJBaseWebViewActivity.class);

        Activity web = AppFlow.launch(opened);
        WebView page = web.findViewById(R.id.web_view);
        // Only the prefix is checked, so anything appended after the pushed URL still passes; the
        // actual URL serves as the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(url));
        // The trampoline is expected to have finished itself once it forwarded to the web screen.
        assertTrue(trampoline.isFinishing());
    }

}
