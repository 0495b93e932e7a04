package cn.obbetor.android.client.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.R;
import stubserver.State;

/** Feedback: an empty message is refused with the app's message; a written one reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTest {
    @Test
    public void refusesEmptyAndSubmitsFeedback() {
        State.User user = server.state.user("13800000003");
        TestOrders.login(server, user.phone);
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.edt_suggestion);

        input.setText("   ");
        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        AppFlow.settle(600);   // past the app's fast-click guard
        assertTrue(user.feedback.isEmpty());
        input.setText("司机到得很快，服务很好");
        screen.findViewById(R.id.btnRight).performClick();
        AppFlow.await(() -> !user.feedback.isEmpty());
        assertEquals("司机到得很快，服务很好", user.feedback.get(0).get("content"));
        AppFlow.await(screen::isFinishing);
    }
}
