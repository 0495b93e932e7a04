package cn.obbetor.android.client.module.payment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** Auto-pay from the balance: agreeing on the screen stores the habit on the server (c.config.save_habit). */
@RunWith(RobolectricTestRunner.class)
public class AutoPayActivityTest extends ServerTest {
    @Test
    public void turningItOnIsStored() {
        State.User u = TestOrders.login(server, "13800000201");
        AutoPayActivity screen = Robolectric.buildActivity(AutoPayActivity.class).setup().get();
        screen.findViewById(R.id.id_tv_ok).performClick();
        AppFlow.await(screen::isFinishing);
        assertEquals("Y", u.habits.get("personalBalanceFlag"));
    }
}
