package cn.obbetor.android.client;

import cn.obbetor.android.client.config2.UserSession;
import stubserver.State;
import stubserver.StubServer;

/** Test data for the order jobs: a logged-in user, and orders made in the server's state as c.order.multi makes them. */
public final class TestOrders {
    private TestOrders() {
    }

    /** Logs the phone in as the app does after c.login: the token, then the profile. */
    public static State.User login(StubServer server, String phone) {
        String token = "token-" + phone;
        State.User u = server.state.user(phone);
        server.state.tokens.put(token, phone);
        boolean[] done = new boolean[1];
        UserSession.fetchUserInfo(token, (ok, error) -> done[0] = ok);
        AppFlow.await(() -> done[0]);
        UserSession.saveToken(token);
        return u;
    }

    public static State.Order order(StubServer server, State.User u, int code) {
        State.Order o = new State.Order();
        o.id = server.state.nextId();
        o.orderNumber = "D" + o.id;
        o.bookingId = "B" + server.state.nextId();
        o.phone = u.phone;
        o.channel = o.bookingType = "01003";
        o.startLat = 39.915;
        o.startLng = 116.404;
        o.endLat = 39.965;
        o.endLng = 116.454;
        o.startAddress = "天安门";
        o.endAddress = "鸟巢";
        o.contactPhone = u.phone;
        o.contactName = "";
        o.fee = 58;
        o.code = code;
        o.driver = server.state.driversNear(o.startLat, o.startLng, 1).get(0);
        server.state.orders.put(o.id, o);
        return o;
    }
}
