/*
 * Drives the developer options screen through to the IM test screen against a stub server. setUp
 * starts the server, logs out of the process-wide IM manager and fills the object cache. The test
 * then logs in, waits for the IM login, types a user id and taps the add-friend button, and checks
 * for the 成功 toast. It then taps the chat button and checks that the intent the screen asked to
 * start carries a ChatInfo with that id and type 1. tearDown stops the server after each test.
 */
package cn.obbetor.android.client.module.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.im.ChatActivity;
import cn.obbetor.android.client.module.setting.develop.DeveloperActivity;
import cn.obbetor.android.client.util.ObjectCache;
import stubserver.StubServer;

/** The IM test screen (developer options' "jike ad" row): adds the typed user as an IM friend and opens a chat with him. */
@RunWith(RobolectricTestRunner.class)
public class JikeAdTestActivityTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no server state carries over from one
     * test to the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        // Without this logout, a login left from an earlier test could satisfy the login-status
        // wait before this test's own login has reached the IM layer.
        V2TIMManager.getInstance().logout(null);   // the IM stand-in lives as long as the test JVM
        ObjectCache.initCache(RuntimeEnvironment.getApplication());   // as LoadingActivity does at the start
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addsFriendAndOpensChat() {
        TestOrders.login(server, "13800000371");
        // The taps below run only once the IM manager reports logged in, not right after the
        // server login returns.
        AppFlow.await(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        AppFlow.tap(developer.findViewById(R.id.rl_jike_ad));
        // The cast to the IM test screen checks that tapping the row opened that screen and no
        // other.
        JikeAdTestActivity screen = (JikeAdTestActivity) AppFlow.next(developer);

        ((EditText) screen.findViewById(R.id.id_user_id)).setText("D2001");
        assertTrue(AppFlow.click(screen.getWindow().getDecorView(), "添加好友"));
        // The add-friend call completes asynchronously, so the test polls for the toast rather
        // than checking it once.
        AppFlow.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(AppFlow.click(screen.getWindow().getDecorView(), "进入聊天"));
        // The chat screen is never built here; only the intent the test screen asked to start is
        // inspected.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("tim_chatInfo");
        assertEquals("D2001", info.getId());
        // Any change to how the screen builds its ChatInfo must still produce this type for a
        // typed user id.
        assertEquals(1, info.getType());
    }
}
