package cn.obbetor.android.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.config.ImData;
import stubserver.State;
import stubserver.StubServer;

/** Chatting with the driver: after login the app signs in to IM with the server's signature, loads the
 *  user's common phrases, and a text typed in the chat reaches the IM service. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        V2TIMManager.getInstance().logout(null);   // the IM stand-in lives as long as the test JVM
        ImData.phrases = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsATextToTheDriver() {
        State.User u = TestOrders.login(server, "13800000351");
        AppFlow.await(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        assertEquals(UserSession.getUserInfo().userId, V2TIMManager.getInstance().getLoginUser());

        State.Order o = TestOrders.order(server, u, 301);   // a driver on his way: chatting is open
        ChatInfo chat = new ChatInfo();   // as the current order's chat entry makes it
        chat.setType(1);
        chat.setId(o.driver.id);
        chat.setChatName(o.driver.name + " " + o.driver.id);
        chat.setEnableChat(true);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("tim_chatInfo", chat)).setup().get();
        AppFlow.await(() -> ImData.phrases != null);
        assertEquals(u.words, ImData.phrases);

        View root = screen.getWindow().getDecorView();
        AppFlow.settle(500);   // the chat's state (c.im.talk_status) arrives
        editText(root).setText("我在南门等您");
        assertTrue(AppFlow.click(root, "发送"));
        List<V2TIMMessage> sent = new ArrayList<>();
        AppFlow.await(() -> {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(o.driver.id, 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> msgs) {
                    sent.clear();
                    sent.addAll(msgs);
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
            return !sent.isEmpty();
        });
        assertEquals("我在南门等您", sent.get(0).getTextElem().getText());
        assertTrue(sent.get(0).isSelf());
    }

    private static EditText editText(View v) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
