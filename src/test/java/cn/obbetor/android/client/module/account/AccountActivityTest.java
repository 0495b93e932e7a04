/*
 * Seeds a profile on the stub server, logs in, and then changes the name on the server. The
 * account screen therefore has to fetch the profile again to show it. The test then opens the name
 * editor from the nickname row and saves a new name. It hands the editor's result back to the
 * account screen by hand and waits until the server stores the name.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.activity.order.edit.EditUserNameActivity;
import stubserver.State;

/** Profile: the account screen shows the server's profile (c.my.infoview); a new name is saved through c.my.infosave. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends ServerTest {
    @Test
    public void showsTheProfileAndSavesAnEditedName() {
        String phone = "13900139000";
        State.User user = server.state.user(phone);
        user.name = "张三";
        // Sex 1 is shown as 先生 after the name, as the asserts below check.
        user.sex = 1;
        user.addresses.add(Map.of("name", "家", "address", "北京市朝阳区建国路88号"));   // a saved common address
        TestOrders.login(server, phone);
        // Changed after login, so seeing 李四 proves the screen asked the server again rather than
        // reusing the login profile.
        user.name = "李四";

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView nickname = account.findViewById(R.id.tv_my_nickname);
        AppFlow.await(() -> "李四 先生".contentEquals(nickname.getText()));
        assertTrue(AppFlow.texts(account.getWindow().getDecorView()).contains(phone));
        assertEquals("家", ((TextView) account.findViewById(R.id.tv_common_place1_name)).getText().toString());
        assertEquals("北京市朝阳区建国路88号", ((TextView) account.findViewById(R.id.tv_common_place1_address)).getText().toString());

        AppFlow.tap(account.findViewById(R.id.layout_my_nickname));
        Activity edit = AppFlow.next(account);
        assertTrue(edit instanceof EditUserNameActivity);
        ((EditText) edit.findViewById(R.id.edt_input)).setText("王五");
        AppFlow.tap(edit.findViewById(R.id.btnRight));
        ShadowActivity shadowEdit = shadowOf(edit);
        assertTrue(edit.isFinishing());
        // Robolectric does not pass results between activities by itself, so the editor's result
        // code and intent are delivered for the request the account screen started.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
                shadowEdit.getResultCode(), shadowEdit.getResultIntent());
        AppFlow.await(() -> "王五".equals(user.name));
        // Saving only the name must keep sex at 1, so the label still ends in 先生.
        assertEquals(1, user.sex);
        assertEquals("王五 先生", nickname.getText().toString());
    }
}
