package cn.obbetor.android.client.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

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
import stubserver.StubServer;

/** Feedback: an empty message is refused with the app's message; a written one reaches the server, and its row in the feedback list opens its own thread; one the server refuses stays typed. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTest {
    @Test
    public void refusesEmptyAndSubmitsFeedback() {
        State.User user = server.state.user("13800000003");
        TestOrders.login(server, user.phone);
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.edt_suggestion);

        AppFlow.settle(600);   // past the fast-click guard of the test before, which the app keeps in a static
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

        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_feedbacks);
        int[] row = {-1};
        AppFlow.await(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                row[0] = AppFlow.texts(rows.getAdapter().getView(i, null, rows)).contains("司机到得很快，服务很好") ? i : row[0];
            }
            return row[0] >= 0;
        });
        AppFlow.settle(600);   // past the app's fast-click guard
        rows.performItemClick(rows.getAdapter().getView(row[0], null, rows), row[0], rows.getAdapter().getItemId(row[0]));
        assertTrue(AppFlow.next(list) instanceof FeedbackDetailActivity);
    }

    @Test
    public void keepsTheTextWhenTheServerRefusesIt() {
        TestOrders.login(server, "13800000004");
        server.on("c.feedback", (p, st) -> {
            throw new StubServer.ApiException(1, "反馈提交失败");
        });
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.edt_suggestion);

        AppFlow.settle(600);   // past the fast-click guard of the test before, which the app keeps in a static
        input.setText("发票一直没有收到");
        screen.findViewById(R.id.btnRight).performClick();
        AppFlow.await(() -> "反馈提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发票一直没有收到", input.getText().toString());
        assertFalse(screen.isFinishing());
    }
}
