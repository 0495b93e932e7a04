/*
 * A feedback item with one service reply is put on the stub server's user before login. The test
 * then waits for that item's row in the list screen, opens its thread, and sends a reply. The test
 * and the server state share one replies list, so a reply the app posts appears in it as a second
 * entry. The two helpers find a row by the texts it draws and build ordered maps from key-value
 * pairs.
 */
package cn.obbetor.android.client.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.R;
import stubserver.State;

/** The feedback list shows the user's feedback from the server; its thread shows the service's answer, and a reply is stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest extends ServerTest {
    @Test
    public void listsFeedbackAndRepliesInThread() {
        State.User user = server.state.user("13800000023");
        // This same list goes into the seeded item below, so the test can watch it grow when the
        // app posts a reply.
        List<Object> replies = new ArrayList<>();
        replies.add(item("content", "您好，已为您补开发票", "user", 0, "updateTime", "2026-12-01 10:00:00"));
        // Seeded before login, so the first fetch of the list already holds this item.
        user.feedback.add(item("id", server.state.nextId(), "type", "0", "content", "发票一直没有收到", "status", 0,
                "create_time", "2026-11-30 09:00:00", "replies", replies));
        TestOrders.login(server, user.phone);

        FeedbackListActivity screen = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_feedbacks);
        int[] row = {-1};
        // The assignment inside the condition keeps the found index for the click on the next
        // line.
        AppFlow.await(() -> (row[0] = rowWith(list, "发票一直没有收到")) >= 0);
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getAdapter().getItemId(row[0]));

        FeedbackDetailActivity detail = (FeedbackDetailActivity) AppFlow.next(screen);
        ListView thread = detail.findViewById(R.id.lv_details);
        AppFlow.await(() -> rowWith(thread, "您好，已为您补开发票") >= 0);

        ((EditText) detail.findViewById(R.id.edt_content)).setText("收到了，谢谢");
        AppFlow.tap(detail.findViewById(R.id.btn_send));
        // Two entries means the seeded answer plus the reply sent here.
        AppFlow.await(() -> replies.size() == 2);
        assertEquals("收到了，谢谢", ((Map<?, ?>) replies.get(1)).get("content"));
        AppFlow.await(() -> rowWith(thread, "收到了，谢谢") >= 0);
        // After a successful send the input box is expected to be empty again.
        assertTrue(((EditText) detail.findViewById(R.id.edt_content)).getText().length() == 0);
    }

    /**
     * Returns the first adapter row whose drawn views contain the text, or -1 when none does or
     * the list has no adapter yet, so it can be polled before the data has arrived.
     */
    private static int rowWith(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (AppFlow.texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Even indexes are keys and are cast to String, odd ones are their values; an odd-length array
     * throws ArrayIndexOutOfBoundsException. LinkedHashMap keeps the keys in the order given.
     */
    private static Map<String, Object> item(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
