/*
 * Logs a user in, sets her sex to 2 on the server and opens the verify screen with fromHome set to
 * false. A 14-digit ID brings up the error toast, leaves verifyStatus at 0 and starts nothing. An
 * 18-digit ID marks the user verified with that name and number and stores a masked number in the
 * session. The screen then finishes, and the next activity is FemaleVerifiedActivity, showing the
 * name and the masked number.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;

/** Real-name check: a malformed ID is refused with the server's message; a good one verifies the user on the server and opens the result screen. */
@RunWith(RobolectricTestRunner.class)
public class FemaleIdentityVerifyActivityTest extends ServerTest {
    @Test
    public void verifiesNameAndIdCardThenShowsTheResult() {
        State.User u = TestOrders.login(server, "13800000633");
        u.sex = 2;
        Activity screen = Robolectric.buildActivity(FemaleIdentityVerifyActivity.class,
                new Intent().putExtra("fromHome", false)).setup().get();
        CanClearEditText name = screen.findViewById(R.id.et_name), id = screen.findViewById(R.id.et_identity_card);
        name.setText("王芳");
        id.setText("11010119900307");
        screen.findViewById(R.id.btn_start_verify).performClick();
        AppFlow.await(() -> "身份证号码有误，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A status still at 0 shows that the bad ID changed nothing on the server record.
        assertEquals(0, u.verifyStatus);
        assertNull(shadowOf(screen).getNextStartedActivity());

        id.setText("110101199003071234");
        screen.findViewById(R.id.btn_start_verify).performClick();
        AppFlow.await(() -> u.verifyStatus == 1);
        assertEquals("王芳", u.name);
        assertEquals("110101199003071234", u.idCard);
        // The mask keeps the first four and last four of the 18 characters with 10 asterisks
        // between them: 4 plus 10 plus 4.
        AppFlow.await(() -> "1101**********1234".equals(UserSession.getUserInfo().verifiedIdCardNumber));
        OrderFlow.waitFor(screen::isFinishing);   // the result opens 800 ms after the answer
        assertTrue(screen.isFinishing());
        Activity result = AppFlow.next(screen);
        assertTrue(result instanceof FemaleVerifiedActivity);
        assertEquals("王芳", ((TextView) result.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1101**********1234", ((TextView) result.findViewById(R.id.tv_card_number)).getText().toString());
    }
}
