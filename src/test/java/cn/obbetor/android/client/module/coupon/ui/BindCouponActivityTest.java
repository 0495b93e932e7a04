/*
 * Covers binding coupon codes. The test logs in and submits an unknown code on the bind screen,
 * then waits for the server's refusal in a dialog and closes it. It submits a code the server
 * accepts and checks that the user's coupon list holds it. Finally it opens the coupon list and
 * waits for the bound coupon's name. dialogShows and rowTexts read the dialog and the list rows by
 * their text.
 */
package cn.obbetor.android.client.module.coupon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;

/** Coupons: a bad code is refused with the server's message; a valid code is bound (c.coupon.bind) and listed. */
@RunWith(RobolectricTestRunner.class)
public class BindCouponActivityTest extends ServerTest {
    @Test
    public void bindsAValidCodeAndShowsTheServersMessageForABadOne() {
        State.User user = TestOrders.login(server, "13700137000");

        Activity bind = Robolectric.buildActivity(BindCouponActivity.class).setup().get();
        CanClearEditText code = bind.findViewById(R.id.edt_coupons);
        code.setText("NOSUCH1");
        bind.findViewById(R.id.btn_bind_coupon).performClick();
        AppFlow.await(() -> dialogShows("优惠码无效，请核对后重新输入"));
        // A refused code must add nothing to the user's coupons on the server.
        assertTrue(user.coupons.isEmpty());
        // Closes the refusal dialog through its OK button; click returns false when no view has
        // that text, which fails the test.
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), bind.getString(R.string.ok)));

        code.setText("EDJ2024");
        bind.findViewById(R.id.btn_bind_coupon).performClick();
        AppFlow.await(() -> dialogShows(bind.getString(R.string.bind_success)));
        assertEquals(1, user.coupons.size());
        // The stored serial must equal the typed code exactly.
        assertEquals("EDJ2024", user.coupons.get(0).sn);

        Activity list = Robolectric.buildActivity(CouponsListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_coupon_list);
        // The list waits for the coupon name the server reports for the bound code.
        AppFlow.await(() -> rowTexts(rows).contains("新人代驾券"));
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = AppFlow.dialog();
        // Checked left to right, so a missing or hidden dialog is never searched for text.
        return dialog != null && dialog.isShowing() && AppFlow.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** The texts of the list's rows, as its adapter draws them. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Each row is drawn afresh with a null convertView, and all of its texts are collected in
        // row order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
