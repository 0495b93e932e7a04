package cn.obbetor.android.client.module.setting.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import stubserver.StubServer;

/** The developer screen points the API backend at a host typed in: it is saved, and the app's next call goes there. */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        UrlConfig.apiHost = null;   // the app starts on its built-in hosts
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void customHostIsSavedAndCallsReachIt() {
        String url = "http://" + server.host() + "/rest/";
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        AppFlow.tap(developer.findViewById(R.id.rl_setting_server));
        SettingsServerActivity screen = (SettingsServerActivity) AppFlow.next(developer);
        // each host choice is labelled with its host
        assertEquals("测试环境：http://api.d.client.example/rest/", ((RadioButton) screen.findViewById(R.id.radio1)).getText().toString());
        ((RadioGroup) screen.findViewById(R.id.rg_setting)).check(R.id.radio5);
        ((EditText) screen.findViewById(R.id.et_server_url)).setText(url);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(url, AppGlobals.debugPrefs.getString("sp_key_php_host_url", ""));
        assertEquals(url, UrlConfig.getApiUrl());

        // a call of the app now reaches the stand-in: the profile of a user that only it knows
        server.state.user("13800000061");
        server.state.tokens.put("token-61", "13800000061");
        boolean[] ok = new boolean[2];
        UserSession.fetchUserInfo("token-61", (success, error) -> {
            ok[0] = true;
            ok[1] = success;
        });
        AppFlow.await(() -> ok[0]);
        assertTrue(ok[1]);
        assertEquals("13800000061", UserSession.getUserInfo().phone);
    }
}
