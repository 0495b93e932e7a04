package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import stubserver.State;
import stubserver.StubServer;

/** The home's 代驾 panel as a user drives it: from the start, logged in through the login screen, tap by tap. */
public final class OrderPanel {
    final StubServer server;
    final String phone;
    public Activity home;

    OrderPanel(StubServer server, String phone) {
        this.server = server;
        this.phone = phone;
    }

    /** A VIP user holding two coupons, at home after the start, logged in from the title bar's menu button. */
    public static OrderPanel open(StubServer server, String phone) {
        State.User u = server.state.user(phone);
        u.vip = true;
        u.level = 2;
        coupon(u, "C1", "新人代驾券", 10);
        coupon(u, "C2", "长途代驾券", 30);
        OrderPanel p = new OrderPanel(server, phone);
        p.home = OrderFlow.login(OrderFlow.home(), server, phone);
        AppFlow.settle(1500);
        drain();
        return p;
    }

    static void coupon(State.User u, String id, String name, int money) {
        State.Coupon c = new State.Coupon();
        c.id = id;
        c.sn = "SN" + id;
        c.name = name;
        c.money = money;
        c.endTime = System.currentTimeMillis() / 1000 + 86400;
        u.coupons.add(c);
    }

    /** A place as the pickers hand it on. */
    static AddressInfo2 address(String name, double lat, double lng) {
        AddressInfo2 a = AddressInfo2.of(lat, lng);
        a.name = name;
        a.cityName = "北京";
        return a;
    }

    View root() {
        return home.getWindow().getDecorView();
    }

    /** Taps the text shown in the home window (a kind tab, a row's label). */
    public void tap(String text) {
        View v = AppFlow.find(root(), text);
        assertNotNull(text + " not shown: " + AppFlow.texts(root()), v);
        tap(v);
    }

    public static void tap(View v) {
        assertNotNull("no view; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), v);
        AppFlow.tap(v);
        AppFlow.settle(900);
    }

    public View view(int id) {
        return home.findViewById(id);
    }

    /** Taps the panel's start or end row and picks the first place found for the keyword. */
    public void pick(boolean start, String keyword) {
        tap(view(start ? R.id.start_place : R.id.end_place).findViewById(start ? R.id.view_start_address : R.id.view_end_address));
        ActivityController<? extends Activity> picker = controller(AppFlow.started());
        AppFlow.settle(800);
        ((CanClearEditText) picker.get().findViewById(R.id.edt_address_input)).setText(keyword);
        AppFlow.settle(1500);
        tapRow(picker.get().findViewById(R.id.lv_addresses), 0);
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        AppFlow.settle(1500);
    }

    /** The long-distance end: the end row opens the city choice; in the chosen city the first place found is picked. */
    void pickInCity(String city, String keyword) {
        tap(view(R.id.end_place).findViewById(R.id.view_end_address));
        ActivityController<? extends Activity> cities = controller(AppFlow.started());
        ((android.widget.EditText) cities.get().findViewById(R.id.edt_search_city)).setText(city);
        AppFlow.settle(1500);
        tapRow(cities.get().findViewById(R.id.lv_search_result), 0);
        Intent request = AppFlow.started();
        ActivityController<? extends Activity> editor = controller(request);
        ((android.widget.EditText) editor.get().findViewById(R.id.ui_edit_city_input)).setText(keyword);
        AppFlow.settle(1500);
        tapRow(editor.get().findViewById(R.id.ui_edit_city_list), 0);
        assertTrue(editor.get().isFinishing());
        shadowOf(cities.get()).receiveResult(request, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        editor.pause().stop().destroy();
        assertTrue(cities.get().isFinishing());
        cities.pause().stop().destroy();
        AppFlow.settle(1500);
    }

    static void tapRow(AdapterView<?> list, int index) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        assertTrue(adapter != null && adapter.getCount() > index);
        list.performItemClick(adapter.getView(index, null, (ViewGroup) list), index, adapter.getItemId(index));
        AppFlow.settle(800);
    }

    /** Chooses the row with this text in the selector showing now, then 确定. */
    static void choose(String text) {
        Dialog d = AppFlow.dialog();
        assertTrue(d != null && d.isShowing());
        View row = AppFlow.find(d.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + AppFlow.texts(d.getWindow().getDecorView()), row);
        tap(row);
        tap(d.findViewById(R.id.tv_sure));
    }

    /** The coupon row opens the coupon choice; the first coupon there is chosen. */
    void chooseCoupon(int index) {
        tap(view(R.id.view_coupon));
        ActivityController<? extends Activity> choice = controller(AppFlow.started());
        AppFlow.settle(1500);
        tapRow(choice.get().findViewById(R.id.lv_coupon_choice), index);
        tap(choice.get().findViewById(R.id.tv_sure));
        assertTrue(choice.get().isFinishing());
        choice.pause().stop().destroy();
        AppFlow.settle(2000);
    }

    /** Waits until the panel shows the text (as part of one of its texts). */
    public void await(String text) {
        try {
            AppFlow.await(() -> texts().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts());
        }
    }

    String texts() {
        return AppFlow.texts(view(R.id.view_daijia_order)).toString();
    }

    static ActivityController<? extends Activity> controller(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // starts made before (permission requests, earlier screens)
        }
    }
}
