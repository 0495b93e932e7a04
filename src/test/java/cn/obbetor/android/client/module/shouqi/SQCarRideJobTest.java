package cn.obbetor.android.client.module.shouqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.AppStart;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.launcher.FirstActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeViewPager;
import cn.obbetor.android.client.module.shouqi.ui.current.SQCancelReasonActivity;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeDetailActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;
import stubserver.StubServer;

/**
 * Car ride from the home's car-life tab: a destination, the car groups and their estimate (twice, and another
 * group's after a swipe), the submit button's word at rest, the prepay from the balance, the ride made in the
 * stand-in as paid, followed on SQOrderActivity and cancelled there, then its fee detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SQCarRideJobTest extends ServerTest {
    private static final String PRICE = ".*经济型.*\\d+\\.\\d\\d.*";

    @Test
    public void carRideFromTheCarLifeTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        State.User u = TestOrders.login(server, "13800138031");
        u.balance = 200;   // the comfort group's ride to the airport costs more than the 100 a new user has
        Activity home = AppStart.toHome(Robolectric.buildActivity(FirstActivity.class).setup().get());
        AppFlow.tapAfterPause((View) AppFlow.find(home.findViewById(R.id.view_tab), "车生活").getParent());   // the tab holding the word
        AppFlow.settle(1500);
        AppFlow.drawFrame(home);
        View sq = (View) ((HomeViewPager) home.findViewById(R.id.vp_home_pager)).getCarLifeView().getOrderView().getSubmitView();
        View groups = sq.findViewById(R.id.cargroup_select_view);

        pickDestination(home, sq, "北京南站");
        AppFlow.await(() -> AppFlow.texts(groups).toString().matches(PRICE));
        assertFalse(AppFlow.texts(groups).contains("预估中..."));   // the hint hides with its row once the price shows
        assertEquals("立即叫车", ((TextView) sq.findViewById(R.id.btn_submit)).getText().toString());
        // the back key clears the destination; another one is estimated anew
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFlow.settle(800);
        pickDestination(home, sq, "首都国际机场");
        AppFlow.await(() -> AppFlow.texts(groups).toString().matches(PRICE));
        String economy = AppFlow.texts(groups).toString().replaceAll(".*?(\\d+\\.\\d\\d).*", "$1");
        // a swipe on the groups: the next group is estimated in its turn
        ViewPager pager = groups.findViewById(R.id.vp);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        AppFlow.await(() -> pager.getCurrentItem() == 1 && AppFlow.texts(groups).toString().matches(".*\\d+\\.\\d\\d.*")
                && !AppFlow.texts(groups).toString().contains(economy));
        String price = AppFlow.texts(groups).toString().replaceAll(".*?(\\d+\\.\\d\\d).*", "$1");

        Activity order = prepayAndFollow(server, sq, price);
        State.Order o = server.state.orders.values().iterator().next();
        assertEquals("首都国际机场T3航站楼", o.endAddress);
        assertEquals(Double.parseDouble(price), o.fee, 0.001);
        assertEquals(200 - Double.parseDouble(price), u.balance, 0.001);
        assertEquals(Double.parseDouble(price), o.paid, 0.001);
        assertFalse(AppFlow.texts(order.getWindow().getDecorView()).toString().matches(".*(元|评价司机).*"));   // no fee nor rating while taken
        AppFlow.tapAfterPause(order.findViewById(R.id.tv_cancel_order));
        Activity reasons = AppFlow.next(order);
        assertTrue(reasons instanceof SQCancelReasonActivity);
        ((EditText) reasons.findViewById(R.id.edt_suggestion)).setText("行程有变");
        AppFlow.tapAfterPause(reasons.findViewById(R.id.btn_cancel_order));
        AppFlow.await(() -> o.code == 403);
        assertEquals("行程有变", o.cancelReason);

        // the driver had taken the ride: the screen shows the cancel fee, and its detail
        TextView cancelFee = order.findViewById(R.id.tv_cancel_fee);
        AppFlow.await(() -> cancelFee.isShown() && "5.00".contentEquals(cancelFee.getText()));
        AppFlow.tapAfterPause(cancelFee);
        Activity fee = AppFlow.launch(AppFlow.started());
        assertTrue(fee instanceof SQOrderFeeDetailActivity);
        AppFlow.await(() -> AppFlow.texts(fee.getWindow().getDecorView()).contains("5.00"));
    }


    /** The submit's prepay (待支付 the price, 确定) places the ride; the ride's screen opens and shows its driver. */
    static Activity prepayAndFollow(StubServer server, View sq, String price) {
        AppFlow.tapAfterPause(sq.findViewById(R.id.btn_submit));
        Activity pay = AppFlow.launch(AppFlow.started());
        AppFlow.await(() -> AppFlow.texts(pay.getWindow().getDecorView()).contains("待支付" + price + "元"));
        AppFlow.tapAfterPause(pay.findViewById(R.id.id_tv_sure));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order o = server.state.orders.values().iterator().next();
        Activity order = AppFlow.launch(AppFlow.started());
        AppFlow.await(() -> o.driver != null && AppFlow.texts(order.getWindow().getDecorView()).contains(o.driver.name));
        return order;
    }

    /** The destination row opens SelectAddressActivity; the first answer for the keyword is picked and handed back. */
    static void pickDestination(Activity home, View sq, String keyword) {
        AppFlow.tapAfterPause(sq.findViewById(R.id.view_end_address));
        Intent i = AppFlow.started();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(i), i).setup();
        Activity pick = c.get();
        ((CanClearEditText) pick.findViewById(R.id.edt_address_input)).setText(keyword);
        ListView list = pick.findViewById(R.id.lv_addresses);
        AppFlow.await(() -> list.getChildCount() > 0 && AppFlow.texts(list.getChildAt(0)).toString().contains(keyword.substring(0, 2)));
        AppFlow.tapAfterPause(list.getChildAt(0));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(pick.isFinishing());
        c.pause().stop().destroy();
        AppFlow.settle(500);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent i) {
        try {
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
