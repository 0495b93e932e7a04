package cn.obbetor.android.client.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.MessageList;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.push.activity.MessageListNotificationHandleActivity;
import stubserver.State;
import stubserver.StubServer;

/** A push delivered through Getui reaches the app's receiver: a notification is posted; tapping it marks the message read and opens the message list. */
@RunWith(RobolectricTestRunner.class)
public class PushDataHandlerTest {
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
    public void messagePushNotifiesAndOpensMessageList() {
        State.User user = server.state.user("13800000021");
        Map<String, Object> msg = server.state.msg(user, "发票已寄出", "您申请的发票已通过快递寄出");
        user.messages.add(0, msg);
        logIn(user.phone);
        Context app = RuntimeEnvironment.getApplication();

        com.igexin.sdk.PushManager.deliver(app, "{\"type\":\"10\",\"content\":\"您申请的发票已通过快递寄出\",\"messageid\":\"" + msg.get("id") + "\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(AppFlow.texts(n.contentView.apply(app, new FrameLayout(app))).contains("您申请的发票已通过快递寄出"));

        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageListNotificationHandleActivity.class.getName(), tapped.getComponent().getClassName());
        Activity trampoline = AppFlow.launch(tapped);
        AppFlow.await(() -> Integer.valueOf(1).equals(msg.get("read_status")));

        Intent opened = nextOf(trampoline, MessageList.class);
        Activity screen = AppFlow.launch(opened);
        ListView list = screen.findViewById(R.id.messagelist_listview);
        AppFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(rows.toString(), rows.contains("发票已寄出"));
    }

    /** Waits for the trampoline to start the given screen (it may open the home screen first). */
    private static Intent nextOf(Activity from, Class<?> cls) {
        final Intent[] found = new Intent[1];
        AppFlow.await(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The session as the app makes it after c.login. */
    private void logIn(String phone) {
        String token = "token-" + phone;
        server.state.tokens.put(token, phone);
        boolean[] done = new boolean[1];
        UserSession.fetchUserInfo(token, (ok, error) -> done[0] = ok);
        AppFlow.await(() -> done[0]);
        UserSession.saveToken(token);
    }
}
