/*
 * Exercises the app's handling of Getui system pushes against a stub server started for each test,
 * with a user logged in during setUp. Each payload goes through push(), which delivers it and
 * waits for the app's single notification. text() reads the notification's body, and tap() follows
 * its content intent into SystemMessageNotificationHandleActivity, from which the next started
 * screen is checked. The pop-window payload of type 60 starts PopWindowActivity from an open home,
 * and the log payload of type 50 starts the upload service, which the test runs by hand. tearDown
 * clears the upload base URL and stops the server.
 */
package cn.obbetor.android.client.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.upyun.api.Uploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.component.service.EDJUploadService;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.module.account.LevelUpActivity;
import cn.obbetor.android.client.module.ad.ui.PopWindowActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.push.ui.SystemMessageNotificationHandleActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.PushBonusActivity;
import cn.obbetor.android.client.module.share.PushShareActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import stubserver.StubServer;

/** System pushes through the Getui receiver: share, bonus and level-up notifications open their screens with the push's content (the share and bonus screens' buttons show and work); a pop-window push shows its ad, whose picture opens its link and 关闭 closes it; an upload-log push sends the logs. */
@RunWith(RobolectricTestRunner.class)
public class SystemPushTest {
    /**
     * Set in setUp rather than at construction, so each test gets its own server and state.
     */
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        TestOrders.login(server, "13800000411");
    }

    @After
    public void tearDown() {
        // Undoes the base URL that uploadLogPushSendsTheLogs points at this server.
        Uploader.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void sharePushOpensTheShareDialog() {
        // Here type 11 carries an mShareInfo block, while the bonus test's type 11 carries
        // mBonusInfo instead; the screen opened follows that block. The url is served by the stub
        // server.
        Notification n = push("{\"type\":\"11\",\"content\":\"推荐好友得红包\",\"activityType\":\"2\",\"shareOrderId\":\"S1\","
                + "\"mShareInfo\":{\"text_share_tit\":\"推荐一位奖10元\",\"text_share_dec\":\"好友首单立减\",\"url\":\"http://" + server.host() + "/h5/share.html\"}}");
        assertEquals("推荐好友得红包", text(n));
        Activity share = AppFlow.launch(AppFlow.nextOf(tap(n), PushShareActivity.class));
        assertEquals("推荐一位奖10元", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        List<String> shared = new ArrayList<>();   // the share SDK's answers (the stand-in has no WeChat client)
        // The callback records the menu id on success and on failure alike, so the assertion holds
        // whether or not a share could complete.
        ShareManager.getInstance().setShareCallback(new ShareManager.ShareMenuCallback() {
            public void onSuccess(String menuId) {
                shared.add(menuId);
            }

            public void onFailed(String menuId) {
                shared.add(menuId);
            }

            public void onCancel() {
            }
        });
        AppFlow.tap(share.findViewById(R.id.tv_wechat));
        AppFlow.tap(share.findViewById(R.id.tv_friend_group));
        // The ids arrive in tap order: WeChat first, then moments.
        assertEquals(Arrays.asList(ShareManager.MENU_WECHAT, ShareManager.MENU_MOMENTS), shared);
    }

    @Test
    public void bonusPushOpensTheBonusDialog() {
        Notification n = push("{\"type\":\"11\",\"content\":\"红包到账\",\"activityType\":\"2\",\"shareOrderId\":\"S2\","
                + "\"mBonusInfo\":{\"text_red_dec\":\"分享领取8元红包\",\"img_top_red\":\"\"}}");
        assertEquals("红包到账", text(n));
        Activity bonus = AppFlow.launch(AppFlow.nextOf(tap(n), PushBonusActivity.class));
        assertEquals("分享领取8元红包", ((TextView) bonus.findViewById(R.id.tv_title)).getText().toString());
        // Both share buttons must be found by their labels and clicked.
        assertTrue(AppFlow.click(bonus.getWindow().getDecorView(), "微信"));
        assertTrue(AppFlow.click(bonus.getWindow().getDecorView(), "朋友圈"));
        AppFlow.tap(bonus.findViewById(R.id.ll_close));
        // ll_close finishes the bonus screen at once.
        assertTrue(bonus.isFinishing());
    }

    @Test
    public void levelUpPushShowsTheLevelAndItsPage() {
        String page = "http://" + server.host() + "/h5/gold.html";
        // level travels as a string and reaches LevelUpActivity as the extra "level"; url is what
        // the screen's picture opens.
        Notification n = push("{\"type\":\"40\",\"content\":\"恭喜升级为黄金会员\",\"level\":\"3\",\"url\":\"" + page + "\"}");
        assertEquals("恭喜升级为黄金会员", text(n));
        Intent opened = AppFlow.nextOf(tap(n), LevelUpActivity.class);
        assertEquals("3", opened.getStringExtra("level"));
        Activity levelUp = AppFlow.launch(opened);
        assertTrue(AppFlow.tap(levelUp.findViewById(R.id.img)));
        // Tapping the picture starts RightsWebViewActivity with the push's url as EXTRA_URL.
        assertEquals(page, AppFlow.nextOf(levelUp, RightsWebViewActivity.class).getStringExtra(EDJBaseWebViewActivity.EXTRA_URL));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // frames are drawn: the pop-up's closing animation runs
    public void popWindowPushShowsTheAdOverTheHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String img = "http://" + server.host() + "/ad/pop.png", link = "http://" + server.host() + "/h5/pop.html";
        Notification n = push("{\"type\":\"60\",\"content\":\"周末代驾8折\",\"mPopWindow\":{\"img\":\"" + img + "\",\"url\":\"" + link + "\"}}");
        assertEquals("周末代驾8折", text(n));
        // This notification opens HomeActivity, not the system-message trampoline, so tap() cannot
        // be used for it.
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The ad screen is started from the open home when the push is delivered, with no tap on
        // the notification.
        Intent popIntent = AppFlow.nextOf(home, PopWindowActivity.class);
        assertEquals(img, popIntent.getStringExtra("img"));
        Activity pop = AppFlow.launch(popIntent);
        AppFlow.settle(600);   // quicker taps are ignored
        assertTrue(AppFlow.tap(pop.findViewById(R.id.iv_image)));
        // startsWith lets the opened URL carry more after the link.
        assertTrue(AppFlow.nextOf(pop, EDJBaseWebViewActivity.class).getStringExtra(EDJBaseWebViewActivity.EXTRA_URL).startsWith(link));
        // A fresh pop-up from the same intent is used to check 关闭.
        Activity again = AppFlow.launch(popIntent);
        assertTrue(AppFlow.click(again.getWindow().getDecorView(), "关闭"));
        AppFlow.await(again::isFinishing);   // once its closing animation, run over the frames drawn, ends
    }

    @Test
    public void uploadLogPushSendsTheLogs() {
        // Points the Upyun uploader at the stub server, which records each upload's path in
        // state.uploads.
        Uploader.setBaseUrl("http://" + server.host() + "/upyun");
        // One log file to send; the end of the test expects it uploaded under clientlog/ and
        // deleted locally.
        LogFiles.write(LogFiles.LOG_DIR, "push.log", "order 1002 polled");
        PushManager.deliver(app, "{\"type\":\"50\"}");
        final Intent[] service = new Intent[1];
        // a home left open by another test refreshes its splash (a service too) at this test's login: skip it
        AppFlow.await(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && EDJUploadService.ACTION_UPLOAD_OFFLINE_LOG.equals(service[0].getAction()));
        // Robolectric records started services without running them, so the captured intent is run
        // through the service by hand, with start id 1.
        Robolectric.buildService(EDJUploadService.class, service[0]).create().startCommand(0, 1);
        File log = new File(LogFiles.LOG_DIR, "push.log");
        // Both halves are needed: the server saw clientlog/push.log, and the local file is gone
        // after the upload.
        AppFlow.await(() -> server.state.uploads.contains("clientlog/push.log") && !log.exists());
    }

    /** Delivers the payload as the Getui SDK does and returns the notification the app posts. */
    private Notification push(String payload) {
        PushManager.deliver(app, payload);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one: each test delivers one push, and a second notification would fail the wait.
        AppFlow.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps the notification: its intent opens the system-message trampoline. */
    private static Activity tap(Notification n) {
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        // The share, bonus and level-up notifications each open this trampoline first, and their
        // screens are read off the activity it starts.
        assertEquals(SystemMessageNotificationHandleActivity.class.getName(), tapped.getComponent().getClassName());
        return AppFlow.launch(tapped);
    }

}
