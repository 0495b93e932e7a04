/*
 * Adds one message at the front of a server user's messages, logs in, and opens the message list.
 * Rows 1 and 2 are built straight from the adapter with getView and their texts checked. Tapping
 * row 1 must then set read_status to 1 on the added message's map while the other message stays at
 * 0.
 */
package cn.obbetor.android.client.module.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** The message centre lists the user's messages from the server; tapping one marks it read there. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends ServerTest {
    @Test
    public void showsServerMessagesAndMarksTappedOneRead() {
        State.User user = server.state.user("13800000002");
        Map<String, Object> msg = server.state.msg(user, "周末代驾八折", "本周末下单立享八折优惠");
        // Index 0 puts the new message first, so it sits at adapter position 1, just after the
        // header.
        user.messages.add(0, msg);
        TestOrders.login(server, user.phone);

        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.id_msg_list);
        AppFlow.await(() -> list.getAdapter().getCount() == 3);   // the list's header and two messages
        List<String> rows = new ArrayList<>();
        // Starting at 1 skips the header at position 0. getView with a null convertView builds
        // each row fresh, whether or not the ListView has laid it out.
        for (int i = 1; i < 3; i++) {
            rows.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("周末代驾八折", "本周末下单立享八折优惠", "欢迎使用代驾")));

        // Position 1 is the added message. The wait below reads the same msg map held by the
        // server, so the change shows once the read request has been handled.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        AppFlow.await(() -> Integer.valueOf(1).equals(msg.get("read_status")));
        // The untapped message must stay unread, so only the tapped one was marked.
        assertEquals(0, user.messages.get(1).get("read_status"));
    }
}
