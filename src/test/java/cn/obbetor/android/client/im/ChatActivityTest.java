package cn.obbetor.android.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMLocationElem;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.config.ImData;
import cn.obbetor.android.client.tim.LocationPickerActivity;
import stubserver.State;
import stubserver.StubServer;

/** Chatting with the driver: after login the app signs in to IM with the server's signature, loads the
 *  user's common phrases, and a text typed in the chat reaches the IM service; so does a place picked, which opens its map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")   // a phone's screen: the place picker's map picture lies inside its map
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
    public void sendsATextAndAPlaceToTheDriver() {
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
        AppFlow.await(() -> history(o.driver.id, sent) == 1);
        assertEquals("我在南门等您", sent.get(0).getTextElem().getText());
        assertTrue(sent.get(0).isSelf());

        // + → 位置: the place picker searches, finds nothing for a word with no match, and sends the place picked
        AppFlow.tapAfterPause(AppFlow.find(root, "+"));
        AppFlow.settle(600);
        assertTrue(AppFlow.click(root, "位置"));
        Intent pick = AppFlow.nextOf(screen, LocationPickerActivity.class);
        Activity picker = AppFlow.launch(pick);
        ListView rows = picker.findViewById(R.id.lv_addresses);
        OrderFlow.waitFor(() -> rows.getCount() > 0);   // the nearby places
        EditText search = picker.findViewById(R.id.edt_address_input);
        search.setText("无此地点");
        AppFlow.await(() -> AppFlow.find(picker.getWindow().getDecorView(), "没有找到相关地址") != null);
        search.setText("国贸");
        AppFlow.await(() -> AppFlow.find(rows, "国贸商城") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));   // a periodic location fix keeps the search
        assertTrue(AppFlow.find(rows, "国贸商城") != null);
        OrderFlow.tapRow(rows, "国贸商城");
        assertTrue(AppFlow.click(picker.getWindow().getDecorView(), "发送"));
        AppFlow.await(picker::isFinishing);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppFlow.await(() -> history(o.driver.id, sent) == 2);
        V2TIMLocationElem place = sent.get(0).getLocationElem();
        assertEquals(39.9147, place.getLatitude(), 1e-6);
        assertEquals(116.465, place.getLongitude(), 1e-6);

        // tapping the place opens its map there, with its name, address and buttons
        assertTrue(AppFlow.click(root, "国贸商城"));
        Intent[] open = new Intent[1];
        AppFlow.await(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ImMapActivity map = (ImMapActivity) AppFlow.launch(new Intent(open[0]).setComponent(open[0].resolveActivity(screen.getPackageManager())));
        List<String> shown = AppFlow.texts(map.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("国贸商城", "北京市朝阳区建国门外大街1号")));
        OrderFlow.waitFor(() -> Math.abs(map.mapView.getBaiduMap().getMapStatus().target.latitude - 39.9147) < 1e-6);
        assertEquals(116.465, map.mapView.getBaiduMap().getMapStatus().target.longitude, 1e-6);
        PackageInfo amap = new PackageInfo();   // a phone with Amap installed
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        AppFlow.tap(map.findViewById(R.id.button));
        assertTrue(AppFlow.dialog().isShowing());   // the map apps to navigate with
        AppFlow.settle(100);   // the sheet's rows are laid out
        OrderFlow.tapRow(AppFlow.dialog().findViewById(R.id.lv_guide), "高德地图");
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", started.getPackage());
        assertEquals("国贸商城", started.getData().getQueryParameter("dname"));
        AppFlow.tap(map.findViewById(R.id.back_btn));
        assertTrue(map.isFinishing());
    }

    /** The chat's messages with the driver, newest first, into the list; returns how many. */
    private static int history(String driverId, List<V2TIMMessage> into) {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(driverId, 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> msgs) {
                into.clear();
                into.addAll(msgs);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        return into.size();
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
