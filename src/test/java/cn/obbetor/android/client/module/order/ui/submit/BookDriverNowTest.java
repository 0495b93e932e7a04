package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.EstimateModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import stubserver.State;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import stubserver.StubServer;

/** Book a driver now: the order panel refuses a submit without a payment type; an estimated one-key submit makes the order. */
@RunWith(RobolectricTestRunner.class)
public class BookDriverNowTest {
    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        SubmitOrderPresenter.cachedStartAddress = null;
    }

    /** The session as the login screen leaves it (LoginCallback): the profile fetched, then the token saved. */
    public static void login(StubServer server, String phone) {
        server.state.user(phone);
        server.state.tokens.put("tok" + phone, phone);
        final boolean[] done = new boolean[1];
        UserSession.fetchUserInfo("tok" + phone, (ok, err) -> done[0] = true);
        AppFlow.await(() -> done[0]);
        UserSession.saveToken("tok" + phone);
    }

    static AddressInfo2 address(String name, double lat, double lng) {
        AddressInfo2 a = AddressInfo2.of(lat, lng);
        a.name = name;
        a.cityName = "北京";
        return a;
    }

    @Test
    public void submitNeedsPaymentTypeThenEstimatedOneKeyOrderIsCreated() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        login(server, PHONE);
        AddressInfo2 start = address("国贸", 39.9087, 116.4605);
        AddressInfo2 end = address("西单", 39.9069, 116.3742);

        SubmitNeedEndAddressView panel = new SubmitNeedEndAddressView(host);
        panel.presenter.payType = 0;
        panel.presenter.submitSpecialPrice(null, null, null, null, true);
        assertEquals("请选择支付方式后下单", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.orders.isEmpty());

        final EstimateModel[] estimate = new EstimateModel[1];
        OrderApi2.confirmEstimateBooking(1, "", 1, "1", "", "", "", "", start, end, "01004", "", "0", "", "", "0", "", "",
                0, false, PHONE, 1, 1, 0, "", false, new cn.obbetor.android.client.api.request.ResponseListener<EstimateModel>() {
                    @Override
                    public void onSuccess(cn.obbetor.android.client.api.request.RequestHandle h, EstimateModel m) {
                        estimate[0] = m;
                    }

                    @Override
                    public void onError(cn.obbetor.android.client.api.request.RequestHandle h, com.android.volley.VolleyError e) {
                    }
                });
        AppFlow.await(() -> estimate[0] != null);
        EstimateCost cost = estimate[0].foreCast.get(0);
        assertTrue(cost.fee > 0);

        SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();
        model.business = "1";
        model.channel = "01004";
        model.source = "0";
        model.subBusiness = cost.subBussiness;
        model.bookingType = cn.obbetor.android.client.order.booking.OrderType.fromCode("01004");
        model.number = 1;
        model.payType = 1;
        model.phone = PHONE;
        model.customerPhones = PHONE;
        model.phoneName = "自己";
        model.startAddress = start;
        model.endAddress = end;
        model.estimateCost = cost;
        model.seq = cost.seq;
        SubmitOrderPresenter.cachedStartAddress = start;
        OrderSubmitManager.getInstance().submitOneKey(model, cost, null, null, null);
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals(PHONE, order.phone);
        assertEquals("国贸", order.startAddress);
        assertEquals("西单", order.endAddress);
        assertEquals(order.fee, cost.fee, 0.01);
        final Intent[] next = new Intent[1];
        AppFlow.await(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(OrdersActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
