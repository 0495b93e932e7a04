/*
 * Seeds one e-coin record for a logged-in user and opens the account screen with the e-coins type
 * extra. The test reads the record list from whichever pager child is an ECoinsListView.
 * visibleList finds that page, and rowTexts renders every adapter row to its texts. The await
 * polls both until the seeded description shows. The asserts then check the amount's format and
 * that no balance record has leaked into this page.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** Account screen opened on its e-coins page (type ECONIS, as the menu opens it): the server's e-coin records are listed. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountEcoinsTest extends ServerTest {
    @Test
    public void ecoinsPageShowsTheServersRecords() {
        State.User u = TestOrders.login(server, "13800000181");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("money", 30);
        r.put("description", "邀请好友奖励");
        r.put("create_time", "2026-12-01 10:00:00");
        u.ecoins.add(r);

        Activity screen = Robolectric.buildActivity(MyAccountActivity.class,
                new Intent().putExtra("type", MyAccountActivity.TYPE_ECOINS)).setup().get();
        AppFlow.await(() -> {
            ListView list = visibleList(screen);
            // visibleList returns null until the pager has attached the e-coin page, so the null
            // check keeps the poll going instead of throwing.
            return list != null && rowTexts(list).contains("邀请好友奖励");
        });
        List<String> rows = rowTexts(visibleList(screen));
        // The seeded money value 30 must be drawn with a leading plus sign.
        assertTrue(rows.contains("+30"));
        assertFalse(rows.contains("注册赠送"));   // balance records belong to the other page
    }

    /** The e-coin page's record list (the pager's third page). */
    private static ListView visibleList(Activity screen) {
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.container);
        // Searches only the pager's attached children and finds the page by its type, not by
        // position; returns null when no such child is attached yet.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof cn.obbetor.android.client.module.ecoins.ECoinsListView) {
                return pager.getChildAt(i).findViewById(R.id.lv_transaction);
            }
        }
        return null;
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // The adapter check in the loop condition gives an empty list when no adapter is set; a
        // null convertView makes each row draw afresh.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
