/*
 * Tests the rating screen against the stub server. The first test submits with no stars and checks
 * the 请先评价 toast and that nothing is stored. It then picks five stars, a server reason and a
 * remark, and checks the stored level, the comment, the result code, and that the history detail
 * shows a read-only five-star rating. The second test holds the server's state lock while opening
 * the screen and picks a reason from the list shown before the driver's reasons arrive. It checks
 * that once the server's list replaces that list, only the remark is stored.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import stubserver.State;

/** Rate the driver: no stars is refused with the app's message; stars, a server reason and a remark are stored and shown in the detail. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends ServerTest {
    @Test
    public void noStarsIsRefusedThenTheRatingIsStored() {
        State.User u = TestOrders.login(server, "13800000611");
        State.Order o = TestOrders.order(server, u, 501);
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("order_id", o.id).putExtra("driver_id", o.driver.id)).setup().get();

        screen.findViewById(R.id.btn_sumit_comment).performClick();
        assertEquals("请先评价", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have gone out time to reach the server before asserting
        // that no comment was stored.
        AppFlow.settle(300);
        assertNull(o.comment);

        screen.findViewById(R.id.level5).performClick();
        GridView reasons = screen.findViewById(R.id.gv_reasons);
        // Waiting for item 1 to read 驾驶平稳 ties the click below to the server's reason list, not to
        // whatever the grid held before.
        AppFlow.await(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2
                && "驾驶平稳".equals(((Reason) reasons.getAdapter().getItem(1)).getText()));
        // performItemClick with a null view still calls the grid's item click listener for
        // position 1.
        reasons.performItemClick(null, 1, 1);
        ((EditText) screen.findViewById(R.id.edt_suggestion)).setText("准时到达");
        screen.findViewById(R.id.btn_sumit_comment).performClick();

        AppFlow.await(() -> o.comment != null && screen.isFinishing());
        assertEquals(5, o.commentLevel);
        // The stored comment is the picked reason and the remark joined by a comma, in that order.
        assertEquals("驾驶平稳,准时到达", o.comment);
        assertEquals(CommentActivity.RESULT_COMMENT_SUBMITTED, shadowOf(screen).getResultCode());

        HistoryOrderDetailActivity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class,
                new Intent().putExtra("order_id", o.id)).setup().get();
        RatingBar stars = detail.findViewById(R.id.ui_comment_rating);
        // isIndicator means the stars cannot be changed by touch, so the detail shows the stored
        // rating read-only.
        AppFlow.await(() -> stars.isIndicator() && stars.getRating() == 5);
    }

    @Test
    public void aReasonPickedBeforeTheDriversReasonsArriveIsNotSwappedForAnother() {
        State.User u = TestOrders.login(server, "13800000612");
        State.Order o = TestOrders.order(server, u, 501);
        CommentActivity screen;
        GridView reasons;
        // Holding this lock is how the test keeps the driver's reasons from arriving until a
        // reason has been picked.
        synchronized (server.state) {   // the driver's reasons are slow to come
            screen = Robolectric.buildActivity(CommentActivity.class,
                    new Intent().putExtra("order_id", o.id).putExtra("driver_id", o.driver.id)).setup().get();
            screen.findViewById(R.id.level3).performClick();
            reasons = screen.findViewById(R.id.gv_reasons);
            AppFlow.settle(600);
            // Six entries are what the grid holds before the driver's reasons arrive; the click at
            // position 0 picks one of those.
            assertEquals(6, reasons.getAdapter().getCount());
            reasons.performItemClick(null, 0, 0);
        }
        // The count dropping to one shows that the server's list has replaced the earlier six.
        AppFlow.await(() -> reasons.getAdapter().getCount() == 1);
        ((EditText) screen.findViewById(R.id.edt_suggestion)).setText("准时到达");
        screen.findViewById(R.id.btn_sumit_comment).performClick();

        AppFlow.await(() -> o.comment != null);
        assertEquals(3, o.commentLevel);
        // Only the remark is stored: the reason picked from the earlier list is dropped, not
        // mapped onto the new list's entry at the same position.
        assertEquals("准时到达", o.comment);
    }
}
